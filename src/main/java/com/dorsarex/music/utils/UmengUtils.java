/*
 * Pass-through calls to MobclickAgent: user sign-in and sign-off, plus session resume and pause
 * for a given context.
 */
package com.dorsarex.music.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UmengUtils {

    public static void onLogin(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void onLogout() {
        MobclickAgent.onProfileSignOff();
    }

    public static void onResumeToFragment(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPauseToFragment(Context context) {
        MobclickAgent.onPause(context);
    }
}
