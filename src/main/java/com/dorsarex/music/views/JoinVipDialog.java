/*
 * Builds and shows a dialog from the joinvip layout, with a get-code button and a join button. The
 * constructor only records the context and the default display. builder() must run next, because
 * it inflates the views and creates the Dialog that every setter and show() use. Setters return
 * this so calls chain, e.g. new JoinVipDialog(ctx).builder().setCancelable(false).show().
 */
package com.dorsarex.music.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.utils.Utils;

public class JoinVipDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout ll_parent;
	private EditText et_phone, et_code;
	private TextView tv_code, tv_join, tv_content;
	private Display display;

	public JoinVipDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept to size the dialog's width in builder().
		display = windowManager.getDefaultDisplay();
	}

	public JoinVipDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_view_joinvip, null);
		ll_parent = Utils.findViewsById(view, R.id.dialog_joinvip_ll_parent);
		et_phone = Utils.findViewsById(view, R.id.dialog_joinvip_et_phone);
		et_code = Utils.findViewsById(view, R.id.dialog_joinvip_et_code);
		tv_code = Utils.findViewsById(view, R.id.dialog_joinvip_tv_code);
		tv_join = Utils.findViewsById(view, R.id.dialog_joinvip_tv_join);
		tv_content = Utils.findViewsById(view, R.id.dialog_joinvip_tv_content);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The parent is sized after the content is set. On a 1080 px wide display, 0.85 gives 918
		// px, and the height wraps the content.
		dialog.setContentView(view);
		// 对话框宽度为屏幕宽度的 85%
		ll_parent.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public JoinVipDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public JoinVipDialog setJoinButton(final View.OnClickListener listener) {
		tv_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs first, then each join tap dismisses the dialog.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public JoinVipDialog setGetCodeButton(final View.OnClickListener listener) {
		tv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open, so the code can be entered once it arrives.
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
