/*
 * Forwards the events of a related-thread request to the caller's RequestCallback, logging each
 * first under the request's tag. The ThreadRecommendSendResultListTask held here is the only route
 * to both the request and that callback. With a null callback, events are logged and dropped.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

class ThreadRecommendSendResultListCallback implements HttpCallback<ApiResult<ThreadRecommendSendResultListRsp>> {
    final ThreadRecommendSendResultListTask task;

    ThreadRecommendSendResultListCallback(ThreadRecommendSendResultListTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<ThreadRecommendSendResultListRsp> result) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
            // On success, the sent ApiRequest travels back to the caller with the result.
            task.callback.onSuccess(task.request.params, result, false, null);
        }
    }

    @Override
    public void onCompleted() {
        LogController.logInfoWithTag(task.request.tag, "requestData() onCompleted()");
        if (task.callback != null) {
            task.callback.onCompleted();
        }
    }

    @Override
    public void onError(int i, int i2, String message) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onError() message = " + message);
        if (task.callback != null) {
            // The error codes and message reach the caller as received, and the fourth argument is
            // always null.
            task.callback.onFailure(i, i2, message, null);
        }
    }

    @Override
    public void onStart() {
        LogController.logInfoWithTag(task.request.tag, "requestData() onStart()");
        if (task.callback != null) {
            task.callback.onStart();
        }
    }
}
