/*
 * Deletes a forum thread by id. The constructor fixes the delete endpoint from the current API
 * host and stores the id as the only extra. load subscribes a DeleteTask, which posts that request
 * with postBaseResult. The task wraps a DeleteCallback in an HttpSubscriber, so each event is
 * logged under the owner's tag and then forwarded to the caller's RequestCallback unchanged. Only
 * success or failure matters here, so the result stays an untyped ApiResult.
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
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsThreadDeleteRequest extends ResultLoader {
    /**
     * The single extra key; the thread id is sent under it as given.
     */
    private final String idKey = "id";
    String tag = "BBSThreadDeleteRequest";
    ApiRequest request = null;
    private ApiCode type = ApiCode.BBS_THREAD_DELETE;
    final String deleteUrl;

    /**
     * The id is not checked, so a null or empty id is stored as it is and any rejection comes from
     * the server.
     */
    public BbsThreadDeleteRequest(String id) {
        deleteUrl = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/behavior/thread/delete";
        request = buildRequest(id);
    }

    private ApiRequest buildRequest(String id) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(idKey, id);

        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback requestCallback) {
        // Each load sends a new delete call for the same id; mContext is not used.
        new DeleteTask(this, requestCallback).subscribe();
    }

    static class DeleteTask extends HttpTransformer {
        final BbsThreadDeleteRequest owner;
        final RequestManager.RequestCallback callback;

        DeleteTask(BbsThreadDeleteRequest request, RequestManager.RequestCallback callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // Sent as a POST through the shared postBaseResult method, which other requests here
            // also use.
            return apiService.postBaseResult(owner.deleteUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // Wraps DeleteCallback so every network event is logged before reaching the caller.
            return new HttpSubscriber<ApiResult>(new DeleteCallback(this));
        }

        static class DeleteCallback implements HttpCallback<ApiResult> {
            final DeleteTask task;

            DeleteCallback(DeleteTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult result) {
                // Logs and forwards the plain result together with the owner's request; no payload
                // is read from it here.
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                // On failure the caller gets the HTTP code, RPC code and message exactly as
                // received, with no result object.
                if (task.callback != null) {
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    // onCompleted and onStart only log and forward, and are skipped on the caller
                    // side when no callback was given.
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
