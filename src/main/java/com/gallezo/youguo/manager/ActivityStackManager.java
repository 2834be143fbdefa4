/*
 * Tracks app activities in one static stack that callers fill through pushActivity or pushPage,
 * with index 0 the oldest and the last element the top. The finish methods call finish() on
 * activities and also drop them from the stack, while the lookup methods only read it, so an
 * activity that was never pushed is invisible to all of them. The restart helpers empty the stack
 * with finishAll before ending the process. Two queries ask the system ActivityManager about the
 * foreground task instead of reading the stack. The singleton holds no state of its own;
 * everything lives in the static fields.
 */
package com.gallezo.youguo.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.util.LogController;

import java.util.List;
import java.util.Stack;

public class ActivityStackManager {

    private static ActivityStackManager instance;
    /**
     * Static, so every caller shares it whichever instance they hold; the push methods re-create
     * it if it is ever null.
     */
    private static Stack<Activity> activities = new Stack();

    private static final String TAG = "YGActivityManager";

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * Asks the system for just one running task and returns its top activity's class name, or null
     * when the task list is null.
     */
    private String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        return (runningTaskInfo != null ? runningTaskInfo.get(0).topActivity.getClassName() : null);
    }

    /**
     * Finishes tracked activities, restarts the package, reports the kill to analytics, then ends
     * the process; onAppKill runs before System.exit so the report is made while the process is
     * still alive. Any exception is swallowed, which skips every later step including the exit.
     */
    public void restartApp(Context context) {
        try {
            finishAll();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());

            AnalyticsManager.getInstance().onAppKill();
            System.exit(0);
        } catch (Exception e) {

        }
    }

    public void restartToLauncher(Context context) {
        try {
            finishAll();
            Intent intent = new Intent(context, LauncherActivity.class);
            // NEW_TASK lets a non-Activity context, such as the application, start the launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            System.exit(0);
        } catch (Exception e) {

        }
    }

    /**
     * 添加进栈
     */
    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    /**
     * With exclusive true, every tracked activity of the same class as page is finished and
     * removed before page is pushed, so page ends up the only one of its class; with false this
     * behaves like pushActivity.
     */
    public void pushPage(boolean exclusive, Activity page) {
        if (activities == null) {
            activities = new Stack<>();
        }

        if (exclusive) {
            for (int i = 0; i < activities.size(); i++) {
                Activity a = activities.get(i);
                if (a.getClass().equals(page.getClass())) {
                    a.finish();
                    activities.remove(a);
                    // Removal shifts later entries down one slot, so stepping back re-checks
                    // position i. Example: for stack [A, B, A] and a new A, index 0 is removed
                    // giving [B, A], B is kept, index 1 is removed, and the push gives [B, A'].
                    i--;
                    LogController.debugWithTag(TAG, "pushPage close a.getClass() = " + a.getClass());
                }
            }
        }
        activities.add(page);
    }

    /**
     * 退出除参数类以外的activity
     */
    public void finishAllExcept(Class<?> cls) {
        if (!hasActivities()) {
            return;
        }
        // finishActivity removes the entry, so i-- re-reads the slot the next activity shifted
        // into; every instance of cls and any null entry stays.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.getClass().equals(cls)) {
                finishActivity(activity);
                i--;
            }
        }

    }

    /**
     * 退出除参数类以外的activity
     */
    public void finishAllExceptList(List<Class<?>> list) {
        if (!hasActivities()) {
            return;
        }
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            // A null list finishes nothing; otherwise any activity whose exact class is not in the
            // list is finished, with the same i-- step as finishAllExcept.
            if (activity != null && list != null && !list.contains(activity.getClass())) {
                finishActivity(activity);
                i--;
            }
        }
    }

    /**
     * 结束指定activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        // On an empty stack the activity is not finished at all, while a non-empty stack that
        // lacks it still finishes it; remove drops only the first equal entry.
        if (activity != null) {
            if (!hasActivities()) {
                return;
            }
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类的activity
     *
     * @param cls
     */
    public void finishActivityByClass(Class<?> cls) {
        if (!hasActivities()) {
            return;
        }
        // Only the oldest match is finished; the break matters because finishActivity changes the
        // stack inside this for-each, and continuing would throw ConcurrentModificationException.
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        if (!hasActivities()) {
            return;
        }
        // finish() here does not touch the stack, so the indexes stay valid for the captured
        // count, and clear() then empties it in one step.
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            if (activities.get(i) != null) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    public void finishTop() {
        if (!hasActivities()) {
            return;
        }
        // Top means the most recently pushed entry, not necessarily the activity the system is
        // showing.
        finishActivity(activities.lastElement());
    }

    public Activity getActivityByClass(Class<?> cls) {
        if (!hasActivities()) {
            return null;
        }
        // Scans from the oldest entry, so the first pushed match wins when several share the
        // class.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        return activities != null && activities.size() > 0 ? activities.lastElement() : null;
    }

    public boolean hasActivities() {
        return activities != null && !activities.isEmpty();
    }

    public boolean hasActivity(Class cls) {
        if (activities == null || activities.isEmpty()) {
            return false;
        }

        for (Activity activity : activities) {
            // Matching by canonical name accepts only the exact class, not subclasses.
            if (activity.getClass().getCanonicalName().equals(cls.getCanonicalName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the stack methods this checks the system's foreground task; cmdName must be a fully
     * qualified class name, and a null context or an empty name gives false.
     */
    public boolean isTopActivity(Context context, String cmdName) {
        if (context == null || TextUtils.isEmpty(cmdName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            return cmdName.equals(runningTaskInfo.get(0).topActivity.getClassName());
        } else {
            return false;
        }
    }

    public int getActivityCount() {
        if (activities != null && activities.size() >= 1) {
            return activities.size();
        } else {
            return 0;
        }
    }
}
