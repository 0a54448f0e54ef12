/*
 * Reads and writes boolean flags in one private preferences file.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedDataTool {
    private static final String NAME = "shared_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is saved.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Returns defValue when the key has never been set.
        return prefs(context).getBoolean(key, defValue);
    }
}
