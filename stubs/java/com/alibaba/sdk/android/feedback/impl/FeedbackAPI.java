// Stand-in for the Alibaba feedback SDK's com.alibaba.sdk.android.feedback.impl.FeedbackAPI (not served
// by any registry). There is no feedback server here: openFeedbackActivity() shows FeedbackActivity,
// which keeps what the user sends, with the app's extra info, on the device.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;

public class FeedbackAPI {

    static Application application;
    static JSONObject appExtInfo;
    static float historyTextSize = 14f;
    static int backIcon;
    static boolean translucent;

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void setHistoryTextSize(float size) {
        historyTextSize = size;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setTranslucent(boolean isTranslucent) {
        translucent = isTranslucent;
    }

    public static void openFeedbackActivity() {
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
