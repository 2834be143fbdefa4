/*
 * Handles the push SDK's callbacks. A new registration id is cached in ConfigManager and then
 * bound through PushManager. Alias and tag results are forwarded to the one static
 * OperatorListener. Each custom message is first posted raw, then parsed as JSON into a
 * MessageEntity for PushManager. getInstance gives a lazily built receiver that serves only to set
 * the listener, which reaches every receiver instance.
 */
package com.gallezo.youguo;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.gallezo.youguo.config.ConfigConstants;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.manager.PushManager;
import com.gallezo.youguo.util.LogController;

/**
 * 极光推送的广播接收：注册 id、别名和标签的设置结果、自定义消息（发出通知，点击后由首页打开消息的链接）
 */
public class YGJPushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "YGJPushMessageReceiver";

    private static YGJPushMessageReceiver instance;

    /**
     * 系统按清单创建的接收者不是 getInstance() 的对象，所以监听是静态的
     */
    private static OperatorListener listener;

    /**
     * Built on the first call and reused after that; the receiver the system creates is a separate
     * object.
     */
    public static YGJPushMessageReceiver getInstance() {
        if (instance == null) {
            instance = new YGJPushMessageReceiver();
        }
        return instance;
    }

    /**
     * This writes the static field, so the last call wins for every instance, and passing null
     * stops results from being forwarded.
     */
    public void setListener(OperatorListener operatorListener) {
        listener = operatorListener;
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogController.logInfoWithTag(TAG, "onRegister() registrationId = " + registrationId);
        // 缓存注册 id，再绑定到服务器
        ConfigManager.getInstance().putString(ConfigConstants.KEY_PUSH_JP, registrationId);
        PushManager.getInstance().registerPushId();
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // If no listener has been set, the SDK result is dropped without notice.
        if (listener != null) {
            listener.onAliasResult(jPushMessage);
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        if (listener != null) {
            listener.onTagResult(jPushMessage);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogController.logInfoWithTag(TAG, "onMessage() message = " + customMessage.message);
        // The raw text is posted before parsing, so subscribers get it even when it is not valid
        // JSON.
        PushManager.getInstance().postReceiverMessage(customMessage.message);
        MessageEntity entity = null;
        try {
            // A parse error is logged and entity stays null. Gson also returns null for a null or
            // empty message, so neither case reaches handleMessage.
            entity = new Gson().fromJson(customMessage.message, MessageEntity.class);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "onMessage() failed, " + e.toString());
        }
        if (entity != null) {
            PushManager.getInstance().handleMessage(entity);
        }
    }

    public interface OperatorListener {
        void onTagResult(JPushMessage jPushMessage);

        void onAliasResult(JPushMessage jPushMessage);
    }
}
