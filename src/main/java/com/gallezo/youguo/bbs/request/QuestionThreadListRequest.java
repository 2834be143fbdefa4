/*
 * Loads a page of threads under one question. The constructor places questionId, orderType,
 * pageIndex and pageSize in the extras of a single ApiRequest. load starts a
 * QuestionThreadListTask, which builds the call through ApiService.getQuestionThreadList and wraps
 * QuestionThreadListCallback in an HttpSubscriber. The callback logs each event with requestName
 * and relays it to the caller's RequestCallback when that is not null. The typed result is an
 * ApiResult<QuestionThreadListRsp>.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.QuestionThreadListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class QuestionThreadListRequest extends ResultLoader<QuestionThreadListRsp> {

    String requestName = "BBSQuestionThreadListRequest";
    ApiRequest request = null;

    /**
     * Resolved against HostManager's host once, at construction time.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/question";

    private final String questionIdKey = "questionId";

    private final String orderTypeKey = "orderType";

    private final String pageIndexKey = "pageIndex";

    private final String pageSizeKey = "pageSize";

    private ApiCode requestType = ApiCode.BBS_QUESTION_THREAD_LIST;

    /**
     * For example, ("q1", 1, 3, 15) stores questionId=q1, orderType=1, pageIndex=3 and
     * pageSize=15. All four values are kept exactly as given.
     */
    public QuestionThreadListRequest(
            String questionId, int orderType, int pageIndex, int pageSize) {
        request = (buildRequest(questionId, orderType, pageIndex, pageSize));
    }

    private ApiRequest buildRequest(
            String questionId, int orderType, int pageIndex, int pageSize) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        // Four chained putExtra calls fill one builder, and none of the values is checked, so a
        // null questionId or any orderType value is stored unchanged.
        builder.
                putExtra(questionIdKey, questionId).
                putExtra(orderTypeKey, orderType).
                putExtra(pageIndexKey, pageIndex).
                putExtra(pageSizeKey, pageSize);

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<QuestionThreadListRsp> callback) {
        // A new task is made per load, while the ApiRequest and url stay the ones fixed in the
        // constructor.
        new QuestionThreadListTask(this, callback).subscribe();
    }

    class QuestionThreadListTask extends HttpTransformer {

        /**
         * This reference to the outer loader is how the task reaches url, request and requestName.
         */
        final QuestionThreadListRequest request;
        final RequestManager.RequestCallback<QuestionThreadListRsp> callback;

        QuestionThreadListTask(QuestionThreadListRequest request, RequestManager.RequestCallback<QuestionThreadListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // The url plus both maps of the prebuilt ApiRequest become the observable for this
            // call.
            return api.getQuestionThreadList(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new QuestionThreadListCallback(this));
        }

        class QuestionThreadListCallback implements HttpCallback<ApiResult<QuestionThreadListRsp>> {

            final QuestionThreadListTask task;

            QuestionThreadListCallback(QuestionThreadListTask task) {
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
            public void onSuccess(ApiResult<QuestionThreadListRsp> data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // Returns the constructor's ApiRequest with the result, so the caller has the
                    // question id, order and page values next to the data.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // The error code, sub-code and message go through unchanged.
                    task.callback.onFailure(errCode, subCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onCompleted()");
                if (task.callback != null) {
                    // Completion is forwarded on its own, apart from success or failure, so the
                    // caller can react to the end of the call separately.
                    task.callback.onCompleted();
                }
            }
        }
    }

}
