package com.zenmetor.mgr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities through the application's lifecycle callbacks. An activity goes on
 * top when it is created or resumed, and leaves when it is destroyed.
 */
public class KKActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final KKActivityStack INSTANCE = new KKActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private KKActivityStack() {
    }

    public static KKActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * The top activity, or null when none is alive.
     */
    public Activity currentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
