/*
 * Fetches the details of a single post within a thread. The constructor fixes the post-details
 * endpoint from the current API host and stores the post id as an extra. load subscribes a
 * PostDetailsTask, which issues the call through getThreadPostDetails. The task wraps a
 * PostDetailsCallback in an HttpSubscriber, so each event is logged under the owner's tag and then
 * forwarded to the caller. Results arrive typed as ApiResult<ThreadPostDetailsRsp>, together with
 * this object's ApiRequest.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostDetailsRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsThreadPostDetailsRequest extends ResultLoader<ThreadPostDetailsRsp> {
    /**
     * The post id is sent under this key, not under "id" as in the thread requests.
     */
    private final String pidKey = "pid";
    String tag = "BBSThreadPostDetailsRequest";
    ApiRequest request = null;
    private ApiCode type = ApiCode.BBS_THREAD_POST_DETAILS;
    final String postDetailsUrl;

    /**
     * The host is read once here, so later host changes do not affect this instance.
     */
    public BbsThreadPostDetailsRequest(String pid) {
        postDetailsUrl = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/post/detail";
        request = buildRequest(pid);
    }

    /**
     * The parameter is named id here but is the pid given to the constructor, and it is stored
     * under pidKey.
     */
    private ApiRequest buildRequest(String id) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(pidKey, id);

        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback<ThreadPostDetailsRsp> requestCallback) {
        // A fresh task on each call, so calling load again refetches the same post; mContext is
        // not used.
        new PostDetailsTask(this, requestCallback).subscribe();
    }

    static class PostDetailsTask extends HttpTransformer {
        final BbsThreadPostDetailsRequest owner;
        final RequestManager.RequestCallback<ThreadPostDetailsRsp> callback;

        PostDetailsTask(BbsThreadPostDetailsRequest request, RequestManager.RequestCallback<ThreadPostDetailsRsp> callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // The post-specific service method decides that the reply is read as
            // ThreadPostDetailsRsp.
            return apiService.getThreadPostDetails(owner.postDetailsUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // The subscriber's generic type must match PostDetailsCallback so that the typed
            // result reaches onSuccess.
            return new HttpSubscriber<ApiResult<ThreadPostDetailsRsp>>(new PostDetailsCallback(this));
        }

        static class PostDetailsCallback implements HttpCallback<ApiResult<ThreadPostDetailsRsp>> {
            final PostDetailsTask task;

            PostDetailsCallback(PostDetailsTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<ThreadPostDetailsRsp> result) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // Passes the owner's ApiRequest with the typed result, so the caller can match
                    // it to the post it asked for.
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // No result object on failure, only the codes and message as received.
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    // onCompleted and onStart only log and forward, and do nothing more when the
                    // callback is null.
                    task.callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }
        }
    }
}
