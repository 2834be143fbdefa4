/*
 * Fetches the details of one forum thread by id. The constructor fixes the details endpoint from
 * the current API host and stores the id as an extra. load subscribes a DetailsTask, which issues
 * the call through getThreadDetails. The task wraps a DetailsCallback in an HttpSubscriber, so
 * each event is logged under the owner's tag and then forwarded to the caller. The reply reaches
 * the caller typed as ApiResult<ThreadDetailsRsp>, together with this object's ApiRequest. The
 * endpoint path differs from the gateway paths used by the report and delete requests.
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
import com.gallezo.youguo.bbs.response.ThreadDetailsRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsThreadDetailsRequest extends ResultLoader<ThreadDetailsRsp> {
    /**
     * The key under which the thread id is sent.
     */
    private final String idKey = "id";
    String tag = "BBSThreadDetailsRequest";
    ApiRequest request = null;
    private ApiCode type = ApiCode.BBS_THREAD_DETAILS;
    final String detailsUrl;

    /**
     * The host is read once here, so this instance keeps its URL even if the host changes later.
     */
    public BbsThreadDetailsRequest(String id) {
        detailsUrl = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/thread/detail";
        request = buildRequest(id);
    }

    private ApiRequest buildRequest(String id) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(idKey, id);

        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback<ThreadDetailsRsp> requestCallback) {
        // A new task per call, so reloading the same thread is done by calling load again;
        // mContext is not used.
        new DetailsTask(this, requestCallback).subscribe();
    }

    static class DetailsTask extends HttpTransformer {
        final BbsThreadDetailsRequest owner;
        final RequestManager.RequestCallback<ThreadDetailsRsp> callback;

        DetailsTask(BbsThreadDetailsRequest request, RequestManager.RequestCallback<ThreadDetailsRsp> callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // The details-specific service method decides that the reply is read as
            // ThreadDetailsRsp.
            return apiService.getThreadDetails(owner.detailsUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // The subscriber's generic type must match DetailsCallback, or the typed result would
            // not reach onSuccess.
            return new HttpSubscriber<ApiResult<ThreadDetailsRsp>>(new DetailsCallback(this));
        }

        static class DetailsCallback implements HttpCallback<ApiResult<ThreadDetailsRsp>> {
            final DetailsTask task;

            DetailsCallback(DetailsTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<ThreadDetailsRsp> result) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // The owner's ApiRequest is passed with the result, so the caller can tell
                    // which thread's details arrived.
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // Failure passes on only the codes and message, with no partial details
                    // object.
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    // Completion is forwarded after logging; a null callback only logs.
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
