/*
 * Shows a web page whose address comes from the intent's "url" extra, with JavaScript and DOM
 * storage turned on and the page title copied into the top bar. Links are loaded inside the same
 * WebView. The page can close the screen either by navigating to the literal "android_back" or by
 * calling back() on the object exposed to scripts as "android". The back key walks the WebView
 * history before leaving the screen.
 */
package com.dorsarex.music.ui.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;

/**
 * 加载网页
 */
public class WebActivity extends BaseActivity {
	private WebView webview;
	private TextView tv_title;
	private String url;

	@Override
	protected void findViewByIDS() {
		tv_title = findViewsById(R.id.top_tv_title);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");

		Log.i("test",url);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		// Page scripts reach JsInteration under the name "android", so a call to android.back()
		// finishes this activity.
		webview.addJavascriptInterface(new JsInteration(), "android");
		/** 设置支持DOM存储 */
        webview.getSettings().setDomStorageEnabled(true);
		// Loads whatever initData stored in url, so initData must have run by this point.
		webview.loadUrl(url);
		webview.setWebChromeClient(wvcc);
		// MIXED_CONTENT_ALWAYS_ALLOW：允许 HTTPS 页面加载 HTTP 的内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own. Each
				// link is loaded explicitly here, except the "android_back" sentinel, which closes
				// the screen instead.
				if (url.equals("android_back")) {
					Log.e("hong", "fanying123");
					finish();
				}
				else {
					webview.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts any load whose certificate check fails instead of continuing.
				handler.cancel();
			}
		};

		webview.setWebViewClient(wvc);
	}
	
	WebChromeClient wvcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			tv_title.setText(title);
		}

	};



	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one history entry at a time; only when there is no history left does the
		// default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JsInteration {
		@JavascriptInterface
		public void back() {
			Log.e("hong", "fanying");
			finish();
		}
	}

}
