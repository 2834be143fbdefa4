/*
 * Builds the parameters for a reply once, at construction, and sends them to the reply endpoint
 * when load is called. load creates a SendPostTask, whose createCall turns the stored request into
 * an ApiService call and whose getScheduler wraps a SendPostCallback in an HttpSubscriber. The
 * callback logs each lifecycle event and forwards it to the RequestCallback given to load, handing
 * the same ApiRequest back on success.
 */
package com.gallezo.youguo.request.send;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class SendPostRequest extends ResultLoader {
    String tag = "SendPostRequest";
    /**
     * Set only by the constructor and read later by the task and its callback, so each instance
     * carries one fixed payload.
     */
    ApiRequest request = null;
    private final String tidKey = "tid";
    private final String pidKey = "pid";
    private final String contentKey = "content";
    private final String isCommentKey = "isComment";

    private ApiCode type = ApiCode.SEND_POST;

    /**
     * Evaluated when the instance is created, so the host in use at that moment is the one the
     * reply goes to.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/post/reply";

    public SendPostRequest(String tid, String pid, String content) {
        request = buildRequest(tid, pid, content);
    }

    /**
     * With tid "t1", pid "" and content "hi" the extras are tid, content and isComment "0", with
     * no pid; with pid "p9", isComment becomes "1" and pid "p9" is added.
     */
    private ApiRequest buildRequest(String tid, String pid, String content) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);

        // a reply that names a post is sent as a comment on it
        builder.putExtra(tidKey, tid)
                .putExtra(contentKey, content).putExtra(isCommentKey, TextUtils.isEmpty(pid) ? "0" : "1");
        // Uses the same emptiness test as the isComment choice, so pid is present exactly when
        // isComment is "1".
        if(!TextUtils.isEmpty(pid)){
            builder.putExtra(pidKey, pid);
        }
        return builder.build();
    }

    /**
     * Each call builds a fresh task but reuses the request built in the constructor, so repeated
     * loads resend the same payload.
     */
    @Override
    public void load(Context context, RequestManager.RequestCallback requestCallback) {
        SendPostTask task = new SendPostTask(requestCallback);
        task.subscribe();
    }

    class SendPostTask extends HttpTransformer {
        final RequestManager.RequestCallback callback;

        SendPostTask(RequestManager.RequestCallback requestCallback) {
            this.callback = requestCallback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            return apiService.sendPost(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<SendQuestionRsp>>(new SendPostCallback(this));
        }

        /**
         * Keeps the task only as a reference; every method reads callback, request and tag from
         * the enclosing instances.
         */
        class SendPostCallback implements HttpCallback<ApiResult<SendQuestionRsp>> {
            final SendPostTask task;

            SendPostCallback(SendPostTask sendQuestionTask) {
                this.task = sendQuestionTask;
            }

            @Override
            public void onSuccess(ApiResult<SendQuestionRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);

                // A null callback is allowed, and the event is then only logged.
                if (callback != null) {
                    // Hands back the request built in the constructor so the caller can tell which
                    // submission succeeded.
                    callback.onSuccess(request, result, false, null);
                }
            }

            @Override
            public void onError(int netError, int errorCode, String errorMsg) {
                LogController.logInfoWithTag(tag, "requestData() onError() message = " + errorMsg);
                if (callback != null) {
                    callback.onFailure(netError, errorCode, errorMsg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(tag, "requestData() onCompleted()");
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(tag, "requestData() onStart()");
                if (callback != null) {
                    callback.onStart();
                }
            }

        }
    }


}
