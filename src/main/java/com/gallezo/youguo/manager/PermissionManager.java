/*
 * Runs runtime permission requests through the AndPermission library and reports the outcome to a
 * PermissionCallback. A grant reaches the callback as true; a denial reaches it as false and, when
 * a permission was denied with no further prompting, also shows a dialog whose settings button
 * leads to openSettings. openSettings ignores its context and uses the top activity tracked by
 * ActivityStackManager, so it does nothing when no activity has been pushed. RationaleListener
 * supplies a dialog that lets the user continue or cancel a pending request, and
 * isNotificationEnabled checks the app's notification switch.
 */
package com.gallezo.youguo.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.gallezo.youguo.R;
import com.gallezo.youguo.permission.PermissionSettingJumper;
import com.gallezo.youguo.util.LogController;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限管理
 */
public class PermissionManager {
    private static String TAG = "YGAndPermissionManager";
    /**
     * Created on the first getInstance call.
     */
    private static PermissionManager instance;


    /**
     * Requested together as one group through the array varargs of requestPermission.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * 显示权限始终被拒绝的dialog
     *
     * @param context
     * @param always
     */
    private void showAlwaysDeniedDialog(Context context, @NonNull List<String> always) {
        // Permission names come from transformText, joined with commas, and the app name fills the
        // second argument of the string resource.
        String tips = context.getString(R.string.yg_message_permission_always_failed
                , TextUtils.join(",", com.yanzhenjie.permission.runtime.Permission.transformText(context, always))
                , context.getString(R.string.app_name));

        // context is cast to Activity, so it must be one; requestPermission passes its own
        // activity. A finishing activity gets no dialog.
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setCancelable(false)
                    .setTitle(R.string.yg_permission_title_dialog)
                    .setMessage(tips)
                    .setPositiveButton(R.string.yg_permission_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // openSettings ignores this context and opens settings for the top
                            // tracked activity.
                            openSettings(context);
                        }
                    })
                    .setNegativeButton(R.string.yg_permission_cancel, new DialogInterface.OnClickListener() {
                        // Dismisses only; the denial was already reported to the callback.
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    })
                    .show();
            }

    }

    /**
     * 跳转到设置界面
     */
    public void openSettings(Context context) {
        // Returns silently when ActivityStackManager tracks no activity.
        if (ActivityStackManager.getInstance().getTopActivity() == null) return;
        PermissionSettingJumper.gotoPermissionSetting(ActivityStackManager.getInstance().getTopActivity());
    }

    /**
     * 检查是否开启通知权限
     *
     * @return
     */
    public boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Reflects the app-level notification switch only.
        return notificationManagerCompat != null ? notificationManagerCompat.areNotificationsEnabled() : false;
    }

    /**
     * 发起权限请求
     *
     * @param permissions
     */
    public void requestPermission(Activity activity, PermissionCallback callback, @NonNull String[]... permissions) {
        // Each vararg is a group of permission strings, so STORAGE_PERMISSIONS can be passed as
        // one argument. A null or finishing activity returns at once and the callback is never
        // called.
        LogController.logInfoWithTag(TAG, "requestPermission()");
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        LogController.logInfoWithTag(TAG, "requestPermission() OK.");
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> data) {
                        //检测没有开启权限的情况
                        LogController.logInfoWithTag(TAG, "requestPermission() Fail.");
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        // The callback already received false, so the always-denied dialog appears
                        // after the caller has handled the denial.
                        LogController.logInfoWithTag(TAG, "requestPermission()  = " + AndPermission.hasAlwaysDeniedPermission(activity, data));
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            //  拒绝并勾选了，不再询问
                            showAlwaysDeniedDialog(activity, data);
                        }
                    }
                })
                .start();
    }


     /**
      * The result is true only from the grant branch of requestPermission, and false from the
      * denial branch.
      */
     public interface  PermissionCallback {
         void onResult(boolean result);
    }

    /**
     * 拒绝权限回调,在前面弹框
     */
    public class RationaleListener implements com.yanzhenjie.permission.Rationale<List<String>> {

        /**
         * Inner non-static class, so creating one needs a PermissionManager instance. context must
         * be an Activity for the cast below. The dialog is not cancelable; the positive button
         * calls executor.execute() and the negative calls executor.cancel().
         */
        @Override
        public void showRationale(Context context, List<String> permissions, final com.yanzhenjie.permission.RequestExecutor executor) {
            // Builds the rationale text from the readable permission names joined with commas.
            String tips = context.getString(R.string.yg_message_permission_rationale,TextUtils.join(",", com.yanzhenjie.permission.runtime.Permission.transformText(context,permissions)));

            // When the activity is finishing no dialog appears, and the executor is neither
            // executed nor cancelled.
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setCancelable(false)
                        .setTitle(R.string.yg_permission_title_dialog)
                        .setMessage(tips)
                        .setPositiveButton(R.string.yg_permission_resume, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                executor.execute();
                            }
                        })
                        .setNegativeButton(R.string.yg_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                executor.cancel();
                            }
                        })
                        .show();
            }
        }
    }

}
