/*
 * Passes the events of a recommended-thread list request on to the caller's RequestCallback,
 * logging each under the request's tag. It reads the request and the callback through the
 * ThreadRecommendListTask it was built with. If that callback is null, the events are only logged.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

class ThreadRecommendListCallback implements HttpCallback<ApiResult<ThreadRecommendListRsp>> {
    final ThreadRecommendListTask task;

    ThreadRecommendListCallback(ThreadRecommendListTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<ThreadRecommendListRsp> result) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
            // The caller gets back the same ApiRequest that was sent, next to the result, with
            // false and null filling the last two arguments.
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
