/*
 * Builds a themed Dialog from the alertdialog layout and fills its title, message and two
 * text-view buttons through chained setters that each return the same instance. Calls must run in
 * order: builder() first, because it inflates the layout and creates the Dialog that every setter
 * and show() use, then the setters, then show().
 */
package com.dorsarex.music.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorsarex.music.R;

/**
 * 标题、提示文字和“取消”“确定”两个按钮的提示框。点击任一按钮先执行它的监听，再关闭提示框。
 */
public class MyAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_title, tv_msg, tv_neg, tv_pos;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run once before any setter or show(), which would otherwise find null views or a null
     * Dialog. Calling it again replaces the cached views and the Dialog, so earlier settings are
     * lost.
     */
    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        tv_title = (TextView) view.findViewById(R.id.alertdialog_tv_title);
        tv_msg = (TextView) view.findViewById(R.id.alertdialog_tv_msg);
        tv_neg = (TextView) view.findViewById(R.id.alertdialog_tv_neg);
        tv_pos = (TextView) view.findViewById(R.id.alertdialog_tv_pos);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(tv_neg, text, listener);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(tv_pos, text, listener);
        return this;
    }

    /**
     * Wraps the caller's listener so that a click runs it first and then dismisses the dialog. The
     * listener is called without a check, so it must not be null.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
