/*
 * A bottom sheet dialog set up in steps. builder inflates the layout and creates the Dialog, and
 * the setters configure that dialog. addSheetItem queues rows, and show builds the queued rows and
 * displays the sheet. builder has to run before setCancelable, setCanceledOnTouchOutside or show,
 * because those calls use the dialog that builder creates.
 */
package com.dorsarex.music.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单。选项按加入的顺序从 1 开始编号，点击后关闭菜单并把编号交给该选项的监听。
 */
public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private LinearLayout ll_content;
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheet(Context context) {
        this.context = context;
    }

    public ActionSheet builder() {
        // Inflating with a null root leaves the sheet's size to the window attributes set below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        ll_content = (LinearLayout) view.findViewById(R.id.actionsheet_ll_content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.actionsheet_tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity, zero offsets and MATCH_PARENT width make the sheet span the full
        // width at the bottom of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheet addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Rows are created only here, so items added after show do not appear in the open sheet.
     */
    private void setSheetItems() {
        for (int i = 0; i < sheetItemList.size(); i++) {
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_actionsheet, ll_content, false);
            textView.setText(sheetItem.name);
            // The row color comes from the enum's hex string.
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The listener is called without a null check, so addSheetItem needs a
                    // non-null listener.
                    sheetItem.itemClickListener.onClick(index);
                }
            });
            ll_content.addView(textView);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * Only one color is defined; its string must be a format that Color.parseColor accepts.
         */
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
