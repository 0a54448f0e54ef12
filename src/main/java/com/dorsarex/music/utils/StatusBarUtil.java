/*
 * Adjusts the status bar by API level: its color and transparency from Lollipop on, a translucent
 * flag on KitKat, and dark icons from Marshmallow on. StatusBarLightMode returns a code that
 * StatusBarDarkMode checks before it undoes the change, so the two are used as a pair.
 */
package com.dorsarex.music.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与字体颜色
 */
public class StatusBarUtil {

    /**
     * 修改状态栏颜色（5.0以上）
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // This flag lets the window draw the status bar background, which setStatusBarColor
            // needs to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorId is a color resource id, resolved here to a color value.
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    /**
     * 透明状态栏，布局延伸到状态栏下
     */
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status flag would keep the bar from taking the transparent color, so
            // it is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // These flags let content lay out under the status bar while its insets stay stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop the bar color cannot be set, so the translucent flag is the
            // fallback; below KitKat nothing changes.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏黑色字体；返回所用方式：1 已设置（6.0以上），0 系统不支持
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // ORing with the current flags keeps layout flags set earlier, such as those from
            // transparencyBar.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 1;
        }
        return 0;
    }

    /**
     * 状态栏白色字体，type 为 StatusBarLightMode 的返回值
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        // Any type other than 1, such as the 0 returned on older systems, leaves the flags
        // unchanged.
        if (type == 1) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
