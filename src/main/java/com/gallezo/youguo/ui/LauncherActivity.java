/*
 * Runs the launch screen: it goes full screen, then on a first run shows a privacy agreement
 * dialog before any startup work. Agreeing saves a flag and leads to initAndRequestPermissions,
 * which refreshes the session id, starts analytics and requests common config. It then either
 * opens the home page at once, or requests storage permission and posts a delayed message that
 * calls navigateToHome. Refusing the agreement finishes this screen and restarts the app. The
 * delayed message is the only state shared between the permission callback, the handler and
 * onDestroy.
 */
package com.gallezo.youguo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.WebViewDialog;

public class LauncherActivity extends BaseActivity  {

    private static String TAG =
            "LauncherActivity";

    /**
     * Message code for the delayed jump to home; onDestroy removes it by this code.
     */
    private static final int WHAT_NAVIGATE_HOME = 0x101;

    /**
     * Messages with any other what value are ignored.
     */
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_NAVIGATE_HOME) {
                navigateToHome();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so the launch layout is shown without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launcher);

        LogController.logInfoWithTag(TAG, "onCreate()");

        initViews();
        showPrivacyDialogIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued home navigation, so a screen destroyed within the 1-second delay does not
        // open the home page afterwards.
        homeHandler.removeMessages(WHAT_NAVIGATE_HOME);
        LogController.logInfoWithTag(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogController.logInfoWithTag(TAG, "onResume()");
    }

    private void initViews() {

    }

    private void showPrivacyDialogIfNeeded() {
        // The default is false, so on a fresh install the dialog always appears; only onConfirm
        // stores true.
        boolean isAgreed = ConfigManager.getInstance().getBoolean("key_privacy_agreement_dialog_show", false);
        if (!isAgreed) {
            WebViewDialog.WebViewDialogBuilder builder = new WebViewDialog.WebViewDialogBuilder(this, "https://pages.example/flow/privacy_agreement");
            builder.setTitle("个人信息保护指引");
            builder.setConfirmLabel("同意");
            builder.setCancelLabel("拒绝");
            builder.setListener(new WebViewDialog.OnWebViewDialogListener() {
                @Override
                public void onConfirm(WebViewDialog dialog) {
                    // Storing true makes later launches skip the dialog and go straight to
                    // initAndRequestPermissions.
                    ConfigManager.getInstance().putBoolean("key_privacy_agreement_dialog_show", true);
                    dialog.dismiss();
                    initAndRequestPermissions();
                }

                @Override
                public void onCancel(WebViewDialog dialog) {
                    // The flag stays false, so the dialog is shown again after the restart below.
                    ConfigManager.getInstance().putBoolean("key_privacy_agreement_dialog_show", false);
                    dialog.dismiss();
                    finish();
                    ActivityStackManager.getInstance().restartApp(LauncherActivity.this);
                }
            });
            builder.build().show();
        } else {
            initAndRequestPermissions();
        }
    }

    /**
     * When a YGHomeActivity is already on the stack, the launcher goes home at once and does not
     * request storage permission. The permission prompt is reached when no home screen exists yet.
     */
    private void initAndRequestPermissions() {
        NetConstants.refreshSessionId();
        AnalyticsManager.getInstance().init(this);
        loadStartupData();
        // Only the YGHomeActivity class is checked; any other screen on the stack still leads to
        // the permission request.
        if (ActivityStackManager.getInstance().hasActivity(
                YGHomeActivity.class)) {
            navigateToHome();
            return;
        }
        PermissionManager.getInstance().requestPermission(
                this,
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            // The 1000 ms delay keeps the launch screen visible for about a second
                            // before navigateToHome runs.
                            homeHandler.sendEmptyMessageDelayed(WHAT_NAVIGATE_HOME, 1000);
                        } else {
                            // On denial only a toast is shown; this screen stays open and no
                            // navigation is queued.
                            ToastUtils.showToast(LauncherActivity.this, "如需使用完整功能，请前往设置界面开启");
                        }
                    }
                },
                new String[][]{PermissionManager.STORAGE_PERMISSIONS});
    }

    private void navigateToHome() {
        // Opens tab index 0 with the recommend sub-tab path, then finishes so back from home does
        // not return here.
        PageNavigator.openHomeTabSelectedPage(this, 0, "/youguo/common/home?subTab=recommend", null);
        finish();
    }

    private void loadStartupData() {
        RequestManager requestManager = new RequestManager();
        // A null callback means the config result is not handled on this screen.
        requestManager.requestCommonConfig(null);
    }
}
