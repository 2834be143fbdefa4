/*
 * Base for EventBus subscribers: posted EventEntity events arrive on the main thread and go to
 * handle.
 */
package com.gallezo.youguo.event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MessageSubscriber<T> {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventEntity<T> event) {
        handle(event);
    }

    public abstract void handle(EventEntity<T> event);

}
