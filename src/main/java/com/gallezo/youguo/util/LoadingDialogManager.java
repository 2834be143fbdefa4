/*
 * Shows one loading dialog at a time over the activity passed to the latest getInstance call, held
 * weakly so the manager does not keep it alive. Showing a new dialog first dismisses the current
 * one.
 */
package com.gallezo.youguo.util;

import android.app.Activity;

import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.permission.ActivityRefs;
import com.gallezo.youguo.widget.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 功能描述: 显示Dialog管理类
 *
 */
public class LoadingDialogManager {

    private static LoadingDialogManager instance;
    private LoadingDialog dialog;
    private static WeakReference<Activity> activityRef;

    /**
     * Each call replaces the shared activity reference even though the instance is reused, so the
     * next dialog attaches to the most recent activity.
     */
    public static LoadingDialogManager getInstance(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    /**
     * <p>
     * 功能描述 : 显示Dialog，Activity已不可用时不显示
     *
     * @param msg 提示信息
     * @return void
     */
    private void showDialog(String msg) {
        // When no live activity is returned nothing is shown, and any current dialog stays as it
        // is.
        Activity activity = ActivityRefs.getAliveActivity(activityRef);
        if (activity == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.stopAnimation();
            dialog.dismiss();
            dialog = null;
        }
        try {
            dialog = new LoadingDialog(activity, msg);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 功能描述 : 销毁Dialog
     */
    public void dismissDialog() {
        // The field keeps the dismissed dialog; a repeat call does nothing because it is no longer
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.stopAnimation();
            dialog.dismiss();
        }
    }

    /**
     * <p>
     * 功能描述 : 显示默认提示加载Dialog
     */
    public void showLoading() {
        String loadingInDesc = YGApplication.getInstance().getString(R.string.loading_in);
        showDialog(loadingInDesc);
    }

    /**
     * <p>
     * 功能描述 : 显示加载Dialog，自定义提示信息
     *
     * @param msg 提示信息
     * @return void
     */
    public void showMessage(String msg) {
        showDialog(msg);
    }

}
