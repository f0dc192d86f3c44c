/*
 * Keeps one app-wide list of live activities. BaseActivity adds each one in onCreate and removes
 * it in onDestroy, and finishActivity closes every listed activity of one exact class.
 */
package com.dorredor.frame.appManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class StackManager {

    private static final StackManager instance = new StackManager();

    private final List<Activity> activities = new ArrayList<>();

    public static StackManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束该类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so removing from the list inside it cannot throw
        // ConcurrentModificationException. Only exact class matches count; subclasses are left
        // open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
