/*
 * Relays each network event of a post-list request to the caller's RequestCallback, logging it
 * first under the request's tag. It reads the request and the caller's callback through the
 * ThreadPostListTask that built it. When that callback is null, events are only logged.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

class ThreadPostListCallback implements HttpCallback<ApiResult<ThreadPostListRsp>> {
    final ThreadPostListTask task;

    ThreadPostListCallback(ThreadPostListTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<ThreadPostListRsp> result) {
        // The request's built ApiRequest is handed back together with the result, and the last two
        // arguments are always false and null here.
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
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
    public void onError(int i,int i2, String message) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onError() message = " + message);
        if (task.callback != null) {
            task.callback.onFailure(i,i2, message, null);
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
