/*
 * Loads one page of the question list. The constructor turns pageIndex and pageSize into extras on
 * an ApiRequest, and load starts a QuestionListTask. The task's createCall hands the url and both
 * maps to ApiService.getQuestionList, and its getScheduler wraps QuestionListCallback in an
 * HttpSubscriber. The callback logs every event under requestName and, if a RequestCallback was
 * supplied, relays start, success, failure and completion to it. Success carries an
 * ApiResult<QuestionListRsp>.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.QuestionListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class QuestionListRequest extends ResultLoader<QuestionListRsp> {

    String requestName = "BBSQuestionListRequest";
    ApiRequest request = null;

    /**
     * The endpoint string is fixed per instance, since the host is read when the field initializer
     * runs.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/question/queryQuestionList";

    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    private ApiCode requestType = ApiCode.BBS_QUESTION_LIST;

    public QuestionListRequest(int pageIndex, int pageSize) {
        // For example, new QuestionListRequest(2, 20) yields the extras pageIndex=2 and
        // pageSize=20. No range check is made, so zero or negative values reach the server
        // unchanged.
        request = (buildRequest(pageIndex, pageSize));
    }

    private ApiRequest buildRequest(int pageIndex, int pageSize) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        // putExtra returns the builder, so both chained calls add to the same builder before build
        // runs.
        builder.putExtra(pageIndexKey, pageIndex).
                putExtra(pageSizeKey, pageSize);

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<QuestionListRsp> callback) {
        // Every load runs a new task against the same prebuilt request, so fetching another page
        // needs a new QuestionListRequest.
        new QuestionListTask(this, callback).subscribe();
    }

    class QuestionListTask extends HttpTransformer {

        final QuestionListRequest request;
        final RequestManager.RequestCallback<QuestionListRsp> callback;

        QuestionListTask(QuestionListRequest request, RequestManager.RequestCallback<QuestionListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // Both the params and extras maps are sent, and the paging values travel in the
            // extras.
            return api.getQuestionList(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new QuestionListCallback(this));
        }

        class QuestionListCallback implements HttpCallback<ApiResult<QuestionListRsp>> {

            final QuestionListTask task;

            QuestionListCallback(QuestionListTask task) {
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
            public void onSuccess(ApiResult<QuestionListRsp> data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // The ApiRequest carrying the page values is passed back with the result, so
                    // the caller can see which page the data belongs to.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // The failure is forwarded with the server's codes and message as given, and
                    // the rest of the failure call is passed as null.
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
