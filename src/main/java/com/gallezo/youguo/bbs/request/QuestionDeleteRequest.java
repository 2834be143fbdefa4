/*
 * Sends a question-delete call. The constructor packs the id into an ApiRequest once, and load
 * starts a QuestionDeleteTask whose overrides supply the POST observable and an HttpSubscriber
 * wrapping QuestionDeleteCallback. The callback logs each lifecycle event under requestName and
 * passes it on to the caller's RequestCallback when one was given. Neither this loader nor its
 * callback names a response type, so results come back as a plain ApiResult.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class QuestionDeleteRequest extends ResultLoader {

    String requestName = "BBSQuestionDeleteRequest";
    ApiRequest request = null;

    /**
     * Built from HostManager's host string when the object is constructed, so a later host change
     * does not reach an existing instance.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/behavior/question/delete";

    private final String idKey = "id";

    private ApiCode requestType = ApiCode.BBS_QUESTION_DELETE;

    public QuestionDeleteRequest(String id) {
        request = (buildRequest(id));
    }

    private ApiRequest buildRequest(String id) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        // The id goes into the extras, not the params, and createCall sends both maps.
        builder.putExtra(idKey, id);

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback callback) {
        // Each call to load creates a fresh task, so calling load twice sends two separate deletes
        // built from the same prebuilt ApiRequest.
        new QuestionDeleteTask(this, callback).subscribe();
    }

    class QuestionDeleteTask extends HttpTransformer {

        /**
         * This field has the same name as the outer class's ApiRequest field, so request.request
         * below reads the ApiRequest built in the constructor.
         */
        final QuestionDeleteRequest request;
        final RequestManager.RequestCallback callback;

        QuestionDeleteTask(QuestionDeleteRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            return api.postBaseResult(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new QuestionDeleteCallback(this));
        }

        class QuestionDeleteCallback implements HttpCallback<ApiResult> {

            final QuestionDeleteTask task;

            QuestionDeleteCallback(QuestionDeleteTask task) {
                this.task = task;
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }

            @Override
            public void onSuccess(ApiResult data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // Hands back the ApiRequest built in the constructor together with the server
                    // result.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // Errors reach the caller through onFailure with the error code, sub-code and
                    // message passed on unchanged.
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
