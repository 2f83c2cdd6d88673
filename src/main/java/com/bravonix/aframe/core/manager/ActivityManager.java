package com.bravonix.aframe.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The open activities, oldest first. The base activities add themselves in onCreate and remove
 * themselves in onDestroy. Each is finished on its UI thread, as the push thread asks for some.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = Collections.synchronizedList(new ArrayList<Activity>());

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity of this class (or a subclass).
     */
    public void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activityClass.isInstance(activity)) {
                activity.runOnUiThread(activity::finish);
            }
        }
    }

    /**
     * Finishes every open activity except those of this class (or a subclass).
     */
    public void finishOtherActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activityClass.isInstance(activity)) {
                activity.runOnUiThread(activity::finish);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.runOnUiThread(activity::finish);
        }
    }
}
