/*
 * Shares a title, description and link through the Android system share chooser (ACTION_SEND with
 * plain text) rather than through platform SDKs. The QQ, Weixin and Sina entry points differ only
 * in the chooser title they pass to the one private share method, which builds the intent, starts
 * it from the application context and reports to the optional callback. The image argument is
 * accepted by each entry point but is not passed to share.
 */
package com.gallezo.youguo.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.util.LogController;

/**
 * 分享：通过系统分享面板（ACTION_SEND）分享标题、描述和链接
 */
public class ShareManager {

    private static final String TAG = "ShareManager";

    /**
     * Created lazily on the first getInstance call and reused for every later call.
     */
    private static ShareManager instance;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * 初始化第三方分享平台：系统分享面板不需要注册平台的 key
     */
    public void initPlatforms() {
        LogController.logInfoWithTag(TAG, "initPlatforms()");
    }

    public void shareToQQ(String shareUrl, String shareTitle, String shareDesc, String shareImg, ShareCallback callback) {
        share("分享到QQ", shareUrl, shareTitle, shareDesc, callback);
    }

    public void shareToWeixin(String shareUrl, String shareTitle, String shareDesc, String shareImg, boolean isTimeline, ShareCallback callback) {
        // isTimeline only picks the chooser title; the shared content is the same for the timeline
        // and for chats.
        share(isTimeline ? "分享到朋友圈" : "分享到微信", shareUrl, shareTitle, shareDesc, callback);
    }

    public void shareToSina(String shareUrl, String shareTitle, String shareDesc, String shareImg, ShareCallback callback) {
        share("分享到微博", shareUrl, shareTitle, shareDesc, callback);
    }

    private void share(String chooserTitle, String shareUrl, String shareTitle, String shareDesc, ShareCallback callback) {
        LogController.logInfoWithTag(TAG, "share() " + chooserTitle + ", url = " + shareUrl);
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with newlines in the order title, description, url. For
        // example, title "A", empty description and url "u" give "A\nu", with no blank line for
        // the skipped part.
        for (String part : new String[]{shareTitle, shareDesc, shareUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        // Stays empty when the chooser starts, so the callback receives "" on success and "分享失败"
        // only when building or starting the intent throws.
        String message = "";
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            Intent chooser = Intent.createChooser(intent, chooserTitle);
            // The context below is the application, not an activity, so the chooser must be
            // started in a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = YGApplication.getInstance();
            context.startActivity(chooser);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "share() failed, " + e);
            message = "分享失败";
        }
        // The callback is optional; with null the outcome is only logged.
        if (callback != null) {
            callback.showMessage(message);
        }
    }

    public interface ShareCallback {
        void showMessage(String message);
    }
}
