/*
 * Forwards each network event of a reply-list request to the caller's RequestCallback after
 * logging it under the request's tag. Both the request and that callback are read through the
 * ThreadPostReplyListTask held here. A null callback means events are logged but go nowhere.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.util.LogController;

class ThreadPostReplyListCallback implements HttpCallback<ApiResult<ThreadPostReplyListRsp>> {
    final ThreadPostReplyListTask task;

    ThreadPostReplyListCallback(ThreadPostReplyListTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(ApiResult<ThreadPostReplyListRsp> result) {
        LogController.logInfoWithTag(task.request.tag, "requestData() onSuccess() result = " + result);
        if (task.callback != null) {
            // On success, the request's ApiRequest is returned to the caller along with the
            // result.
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
        // The two int codes and the message are passed on unchanged, with null as the last
        // argument.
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
