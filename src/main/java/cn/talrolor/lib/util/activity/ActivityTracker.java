/*
 * Keeps the live activities in a list whose last element is the one most recently created or
 * resumed. That gives callers the current foreground activity, or a usable context when none is
 * alive. Every method that touches the list is synchronized on the singleton.
 */
package cn.talrolor.lib.util.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 记录存活的 Activity (由 Application 注册为生命周期回调), 最近创建或恢复的在栈顶
 */
public class ActivityTracker extends ActivityLifecycleAdapter {

    private static final ActivityTracker instance = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing and then adding moves an activity already in the list to the end without
        // duplicating it.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Resuming reorders the list the same way creation does, so returning to an activity makes
        // it current again.
        onActivityCreated(activity, null);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        // Falls back to the application context when no activity is tracked.
        return activity != null ? activity : AppContext.getContext();
    }

    public synchronized boolean isEmpty() {
        return activities.isEmpty();
    }

    public synchronized void finishAllActivities() {
        // Iterates over a copy, so list changes during finish() do not break the loop. clear()
        // also drops entries whose destroy callback arrives later.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
