/*
 * Typed findViewById for an activity or a view. The cast is unchecked, so a wrong target type
 * fails with ClassCastException at the caller's assignment, and an id that is not found gives
 * null.
 */
package com.dorsarex.music.utils;

import android.app.Activity;
import android.view.View;

public class Utils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewsById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewsById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
