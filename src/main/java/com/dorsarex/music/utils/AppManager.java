/*
 * A lazily created singleton that keeps activities in a list used as a stack. The last one added
 * counts as the current activity. finishActivity pops and finishes it, and finishAllActivity
 * empties the list and finishes every entry.
 */
package com.dorsarex.music.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseActivity screens, in start order (BaseActivity adds and removes itself).
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activityStack = new ArrayList<>();

    /**
     * The lazy creation has no synchronization, so this relies on calls from one thread such as
     * the main thread.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes by equality; an activity not in the list leaves the list unchanged.
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束当前（最后打开的）Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            Activity activity = activityStack.remove(activityStack.size() - 1);
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // The list is copied and cleared first, so that a removeActivity call made while an
        // activity finishes cannot change the list being iterated.
        List<Activity> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
