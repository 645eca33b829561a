/*
 * Tracks the app's live activities in one list fed by the lifecycle callbacks that init registers:
 * an activity is added when created, moved to the end each time it resumes, and dropped when
 * destroyed. killAll and getTopActivity read that list. Every access holds the list's own lock, so
 * main-thread callbacks and calls from other threads never interleave.
 */
package cn.net.calsatra.chat.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the app's open activities, most recently resumed last.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager appManager = new AppManager();

    private final LinkedList<Activity> activities = new LinkedList<>();

    public static AppManager getAppManager() {
        return appManager;
    }

    public void init(Application application) {
        synchronized (activities) {
            activities.clear();
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes every open activity; callable from any thread.
     */
    public void killAll() {
        synchronized (activities) {
            for (Activity activity : activities) {
                // finish is posted to each activity's UI thread instead of being called here. This
                // keeps the loop under the lock without changing the list while iterating.
                // onActivityDestroyed removes the entries later, once it can take the lock.
                activity.runOnUiThread(activity::finish);
            }
        }
    }

    /**
     * The most recently resumed activity that is not finishing, or null.
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).isFinishing()) return activities.get(i);
            }
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            // Removing and then adding moves the activity to the tail, so the backward scan in
            // getTopActivity meets the latest resumed activity first. The activity still keeps a
            // single entry.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
