/*
 * Fetches the details of one question. The constructor stores questionId in a prebuilt ApiRequest,
 * and load starts a QuestionDetailsTask that builds the call through
 * ApiService.getQuestionDetails. The task also wraps QuestionDetailsCallback in an HttpSubscriber.
 * Each lifecycle event (start, success, error, completion) is logged under requestName and then
 * passed to the caller's typed RequestCallback. The success payload is an
 * ApiResult<QuestionDetailsRsp>.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class QuestionDetailsRequest extends ResultLoader<QuestionDetailsRsp> {

    String requestName = "BBSQuestionDetailsRequest";
    ApiRequest request = null;

    /**
     * The host part is read once, during construction, so every call made by this instance goes to
     * that host.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/question/detail";

    private final String questionIdKey = "questionId";

    private ApiCode requestType = ApiCode.BBS_QUESTION_DETAILS;

    /**
     * The id is not checked here, and whatever value is given, null included, is handed to
     * putExtra under the key questionId.
     */
    public QuestionDetailsRequest(String questionId) {
        request = (buildRequest(questionId));
    }

    private ApiRequest buildRequest(String questionId) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        builder.putExtra(questionIdKey, questionId);

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<QuestionDetailsRsp> callback) {
        // A new task is made for every load, and all tasks share the ApiRequest built once in the
        // constructor.
        new QuestionDetailsTask(this, callback).subscribe();
    }

    class QuestionDetailsTask extends HttpTransformer {

        /**
         * This is the outer loader, not an ApiRequest, which is why the code below reads
         * request.request and request.url.
         */
        final QuestionDetailsRequest request;
        final RequestManager.RequestCallback<QuestionDetailsRsp> callback;

        QuestionDetailsTask(QuestionDetailsRequest request, RequestManager.RequestCallback<QuestionDetailsRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // The full url goes to getQuestionDetails together with both the params and extras
            // maps of the prebuilt request.
            return api.getQuestionDetails(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new QuestionDetailsCallback(this));
        }

        class QuestionDetailsCallback implements HttpCallback<ApiResult<QuestionDetailsRsp>> {

            final QuestionDetailsTask task;

            QuestionDetailsCallback(QuestionDetailsTask task) {
                this.task = task;
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onStart()");
                // With a null callback each event is only logged, and every forwarding method
                // below checks for null the same way.
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }

            @Override
            public void onSuccess(ApiResult<QuestionDetailsRsp> data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // The original ApiRequest is returned alongside the typed result, so the
                    // caller gets both the request and the data in one call.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    task.callback.onFailure(errCode, subCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }
        }
    }

}
