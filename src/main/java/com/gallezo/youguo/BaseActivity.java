/*
 * Ties each screen to app-wide services for its lifetime. onCreate pushes the activity on the
 * stack and registers the subscriber, and onDestroy undoes both before calling super. The
 * subscriber routes each event to one of two empty hooks that subclasses override. showLoading and
 * hideLoading drive the dialog that LoadingDialogManager hands out for this activity.
 */
package com.gallezo.youguo;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.event.MessageSubscriber;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.util.LoadingDialogManager;

/**
 * Base of every screen: keeps the activity on the ActivityStackManager stack while it lives,
 * reports resume/pause to analytics, shows the shared loading dialog and receives the app events
 * (CONFIG_CHANGED goes to onConfigChanged, every other event to onDbEvent).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One final instance is kept so that the object passed to register in onCreate is the same one
     * unregister removes in onDestroy.
     */
    private final MessageSubscriber<Object> subscriber = new MessageSubscriber<Object>() {
        @Override
        public void handle(EventEntity<Object> event) {
            // A null event fails this check and goes to onDbEvent. getFirst is cast to String, so
            // a CONFIG_CHANGED event carrying any other type throws ClassCastException.
            if (event != null && event.getType() == EventType.CONFIG_CHANGED) {
                onConfigChanged((String) event.getFirst());
            } else {
                onDbEvent(event);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
        EventManager.register(subscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no event reaches this screen while it is being taken off the
        // stack and torn down.
        EventManager.unregister(subscriber);
        ActivityStackManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 配置项改变，configKey 为改变的键
     */
    protected void onConfigChanged(String configKey) {
    }

    /**
     * 数据改变事件
     */
    protected void onDbEvent(EventEntity eventEntity) {
    }

    public void showLoading() {
        LoadingDialogManager.getInstance(this).showLoading();
    }

    public void hideLoading() {
        LoadingDialogManager.getInstance(this).dismissDialog();
    }
}
