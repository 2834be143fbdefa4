/*
 * Sends each network event of a topic-detail request on to the caller's RequestCallback, logging
 * it under the request's tag first. The TopicDetailsTask held here supplies both the request and
 * that callback. A null callback leaves every event logged only.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

class TopicDetailsCallback implements HttpCallback<ApiResult<TopicDetailsRsp>> {
    final TopicDetailsTask task;

    TopicDetailsCallback(TopicDetailsTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<TopicDetailsRsp> result) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
            // The caller receives the sent ApiRequest with the result, plus false and null as the
            // last two arguments.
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
