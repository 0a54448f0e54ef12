/*
 * Asks the user whether activation succeeded and reports the answer, while an animated guide
 * downloaded from the server plays. init fetches the GIF behind a progress dialog, and bind makes
 * this activity the click listener for the yes and no labels. onClick sends a result record
 * through InterfaceInvokeCommon.newActive and then opens the success or failure screen. The
 * base-class hooks initData and findViewByIDS stay empty because init looks up the views.
 */
package com.dorsarex.music.ui.activity.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.utils.InterfaceInvokeCommon;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 询问是否激活成功，并上报结果
 */
public class IsSingleSuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView yestv;
    private TextView notv;
    private GifImageView gifView;
    private ProgressDialog dialog;
    private AsyncHttpClient asyncHttpClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_single_success);
        init();
        bind();
    }

    private void init(){
        yestv = (TextView) findViewById(R.id.yestv);
        notv = (TextView) findViewById(R.id.notv);
        gifView = (GifImageView) findViewById(R.id.gifprogress);
        // The dialog stays up until one of the two download callbacks dismisses it, so both the
        // success path and the failure path call dismiss.
        dialog = ProgressDialog.show(IsSingleSuccessActivity.this, "加载中", "加载图片中");
        asyncHttpClient = new AsyncHttpClient();
        // The whole response body is taken as GIF bytes and decoded in memory by GifDrawable.
        asyncHttpClient.get(Constants.ServerURL_blu.gif_step, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                GifDrawable gifDrawable= null;
                try {
                    gifDrawable = new GifDrawable(responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The animation is set as the view's background, not as its image source.
                gifView.setBackgroundDrawable(gifDrawable);
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When the download fails, the user sees a short toast and can still answer; only
                // the animation is missing.
                Toast.makeText(getApplicationContext(),"加载网络出错",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        });
    }
    private void bind(){
        yestv.setOnClickListener(this);
        notv.setOnClickListener(this);
    }
    public Activity getActivity() {
        return this;
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void findViewByIDS() {

    }

    @Override
    public void onClick(View v) {
        // These fields are common to both answers; this screen reports a fixed model name with an
        // empty MAC and agent channel.
        RequestParams params = new RequestParams();
        params.put("appType",Constants.APP_TYPE.music);
        params.put("phone",Constants.phoneNo);
        params.put("model","Guts Singer");
        params.put("mac","");
        params.put("agentChannel","");
        switch (v.getId()){
            case R.id.yestv:
                // result is 1 for a confirmed activation and 0 for a failed one. The report is
                // sent before the next screen opens, and this activity stays on the back stack.
                params.put("result",1);
                InterfaceInvokeCommon.newActive(Constants.ServerURL_blu.new_activeLog,params,this);
                Intent intent = new Intent(this,SuccessActivateActivity.class);
                startActivity(intent);
                break;
            case R.id.notv:
                params.put("result",0);
                InterfaceInvokeCommon.newActive(Constants.ServerURL_blu.new_activeLog,params,this);
                Intent intent1 = new Intent(this,FalureActivateActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
