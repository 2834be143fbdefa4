/*
 * Rx Subscriber that forwards each stream event to an HttpCallback, logging it first and skipping
 * the callback when it is null. onStart and onNext map directly onto the callback. onError turns
 * the Throwable into an HTTP-type error with code 0 and a message, then also calls onCompleted.
 * The callback therefore sees completion on both the success path and the error path.
 */
package com.gallezo.youguo.net.okhttp;

import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.util.LogController;

import rx.Subscriber;

public class HttpSubscriber<T> extends Subscriber<T> {
    private String TAG = "YGOkHttpSubscriber";
    private HttpCallback callback = null;

    public HttpSubscriber(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(T t) {
        LogController.logInfoWithTag(TAG, "onNext() t = " + t);
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogController.logInfoWithTag(TAG, "onError() e = " + e.toString());

        if (callback != null) {
            String printMsg = (e != null) ? e.getMessage() : "";
            String msg = "";
            // The check compares the exact class name, so only that class, and not its subclasses,
            // gets the fixed check-your-network message. Any other error passes on its own
            // message, which may be null.
            if (e != null && e.getClass().getName().equalsIgnoreCase("java.net.UnknownHostException")) {
                msg = "请求失败,请检查网络连接";
            } else {
                msg = printMsg;
            }

            callback.onError(NetConstants.ERROR_TYPE_HTTP, 0, msg);
        }
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onCompleted() {
        LogController.logInfoWithTag(TAG, "onCompleted()");
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onStart() {
        LogController.logInfoWithTag(TAG, "onStart()");

        if (callback != null) {
            callback.onStart();
        }
    }
}
