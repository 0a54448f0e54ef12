/*
 * shortToast reuses one static Toast and only swaps its text, so rapid calls update one message;
 * longToast builds a new Toast on each call.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    static Toast toast;

    public static void shortToast(Context activity, String content) {
        if (toast == null) {
            toast = Toast.makeText(activity, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    public static void longToast(Context activity, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
    }

}
