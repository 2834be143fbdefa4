// Stand-in for the Bugly crash-report SDK (served on Maven Central, but it uploads to its maker's servers,
// which the test machines can't reach): init logs the strategy; crashes go to the platform's handler as usual.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.d("CrashReport", "init " + appId + " debug=" + debug + " channel=" + strategy.appChannel
                + " version=" + strategy.appVersion);
    }
}
