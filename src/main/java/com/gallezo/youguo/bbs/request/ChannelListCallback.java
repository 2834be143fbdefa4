/*
 * Relays the outcome of the channel-list request run by ChannelListTask to the caller's
 * RequestManager callback, logging each event under the request's tag first. The result stays
 * typed as ApiResult<ChannelListRsp>. Each of the four events is forwarded only when the task's
 * callback is non-null, so a null callback silences reporting but not logging.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

/**
 * Holds only the task and reaches the request and callback through it.
 */
class ChannelListCallback implements HttpCallback<ApiResult<ChannelListRsp>> {
    final ChannelListTask task;

    ChannelListCallback(ChannelListTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<ChannelListRsp> result) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
            // Returns the request's config together with the typed result, a fixed false and a
            // null last argument.
            task.callback.onSuccess(task.request.config, result, false, null);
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
    public void onError(int status, int code, String message) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onError() message = " + message);
        if (task.callback != null) {
            task.callback.onFailure(status, code, message, null);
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
