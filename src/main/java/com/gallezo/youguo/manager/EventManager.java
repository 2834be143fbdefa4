/*
 * Wraps the default EventBus: post delivers an event to its registered subscribers, and register
 * and unregister check the current registration first, so repeated calls do nothing extra.
 */
package com.gallezo.youguo.manager;

import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.MessageSubscriber;
import com.gallezo.youguo.util.LogController;

import org.greenrobot.eventbus.EventBus;

public class EventManager {

    private static final String TAG = "YGEventManager";

    /**
     * 发送事件
     */
    public static void post(EventEntity event) {

        LogController.logInfoWithTag(TAG, "post()" + " " + event);

        EventBus.getDefault().post(event);
    }

    /**
     * 注册事件
     */
    public static void register(MessageSubscriber subscriber) {
        // The check avoids the exception EventBus raises when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消注册事件
     */
    public static void unregister(MessageSubscriber subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
