/*
 * Returns the activity held by a weak reference, or null when the reference is null, already
 * cleared, or its activity is finishing.
 */
package com.gallezo.youguo.permission;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityRefs {

    public static Activity getAliveActivity(WeakReference<Activity> activityRef) {
        Activity activity = null;
        if (activityRef != null && activityRef.get() != null) {
            if ((activityRef.get() instanceof Activity)
                    && ((Activity) (activityRef.get())).isFinishing()) {
                activity = null;
            } else {
                activity = (Activity) activityRef.get();
            }
        }
        // Callers must null-check the result before using it.
        return activity;
    }

}
