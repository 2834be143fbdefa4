/*
 * Starts the app's third-party services: feedback, crash reporting, device anti-fraud and, through
 * ShareManager, the sharing platforms. init runs these setups in a fixed sequence. Each setup uses
 * the application instance rather than the Context passed in. getDeviceId later asks the same
 * anti-fraud SDK, configured in initSmAntiFraud, for the device identifier.
 */
package com.gallezo.youguo.manager;

import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.util.LogController;
import com.ishumei.smantifraud.SmAntiFraud;
import com.tencent.bugly.crashreport.CrashReport;

public class ThirdPartManager {

    private static ThirdPartManager instance;

    private String TAG = "YGThirdPartManager";

    private ThirdPartManager() {
    }

    public static ThirdPartManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartManager();
        }
        return instance;
    }

    public void init(Context context) {
        initAliFeedback();
        initCrashReport();
        initSmAntiFraud();
        //第三方平台
        ShareManager.getInstance().initPlatforms();
    }

    /**
     * 初始化`阿里云意见反馈
     */
    private void initAliFeedback() {
        LogController.logInfoWithTag(TAG, "initAliFeedback()");

        FeedbackAPI.init(YGApplication.getInstance(),
                "YOUR_ALI_APP_KEY", "YOUR_ALI_APP_SECRET");
    }

    /**
     * 初始化`腾讯的Bugly`
     */
    private void initCrashReport() {
        // Crash reports are tagged with the app's channel and version name so they can be grouped
        // per build, and debug mode follows the application's own debug flag.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(YGApplication.getInstance());
        strategy.setAppChannel(YGApplication.getInstance().getChannel());
        strategy.setAppVersion(YGApplication.getInstance().getVersionName());
        CrashReport.initCrashReport(YGApplication.getInstance(), "",
                YGApplication.getInstance().isDebug(), strategy);
    }

    /**
     * 初始化`数美`
     */
    private void initSmAntiFraud() {
        LogController.logInfoWithTag(TAG, "initSm()");

        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        // This is the same channel value given to crash reporting, so both services see the same
        // build information.
        option.setChannel(YGApplication.getInstance().getChannel());
        option.setOrganization("YOUR_SM_ORGANIZATION");
        option.setAppId("com.gallezo.youguo");

        SmAntiFraud.create(YGApplication.getInstance(), option);
    }

    public String getDeviceId() {
        LogController.logInfoWithTag(TAG, "initSm()");

        ConfigManager.getInstance().getBoolean("key_privacy_agreement_dialog_show", false);
        String deviceId = SmAntiFraud.getDeviceId();
        return deviceId;
    }
}
