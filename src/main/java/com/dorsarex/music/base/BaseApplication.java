/*
 * Keeps the one application instance in a static field set during onCreate so getInstance can
 * reach it from anywhere, remembers the current BaseActivity, and passes disconnect notices on to
 * that activity.
 */
package com.dorsarex.music.base;

import android.support.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs; getInstance throws instead of returning null before then.
     */
    private static BaseApplication instance;
    private BaseActivity currentActivity;
    private boolean networkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void onDisconnect() {
        networkAvailable = false;
        if (currentActivity != null) {
            currentActivity.onDisconnect();
        }
    }

    public static BaseApplication getInstance(){
        if (instance == null){
            throw new RuntimeException("BaseApplication cannot registered!");
        }
        return instance;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
