/*
 * Loads one page of questions together with their answers. The constructor records type, pageIndex
 * and pageSize as extras of one ApiRequest. load starts a QuestionWithAnswerListTask whose
 * createCall hands the url and both maps to ApiService.getQuestionWithAnswerList. Its getScheduler
 * wraps QuestionWithAnswerListCallback in an HttpSubscriber. The callback logs every event under
 * requestName and forwards it to a non-null RequestCallback, with success typed as
 * ApiResult<QuestionWithAnswerListRsp>.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class QuestionWithAnswerListRequest extends ResultLoader<QuestionWithAnswerListRsp> {

    String requestName = "BBSQuestionWithAnswerListRequest";
    ApiRequest request = null;

    /**
     * The host part comes from HostManager when the instance is built and does not change
     * afterwards.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/question/queryQaList";

    private final String typeKey = "type";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    private ApiCode requestType = ApiCode.BBS_QUESTION_WITH_ANSWER_LIST;

    public QuestionWithAnswerListRequest(String type, int pageIndex, int pageSize) {
        // For example, (t, 1, 10) stores type=t, pageIndex=1 and pageSize=10. type is a String and
        // is stored as given, including null or empty.
        request = (buildRequest(type, pageIndex, pageSize));
    }

    private ApiRequest buildRequest(String type, int pageIndex, int pageSize) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        // Each putExtra returns the builder, so the three values land in one builder before build.
        builder.putExtra(typeKey, type).
                putExtra(pageIndexKey, pageIndex).
                putExtra(pageSizeKey, pageSize);

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<QuestionWithAnswerListRsp> callback) {
        // Each load starts an independent task against the same prebuilt request.
        new QuestionWithAnswerListTask(this, callback).subscribe();
    }

    class QuestionWithAnswerListTask extends HttpTransformer {

        /**
         * The outer loader, kept so the callback can read its requestName and ApiRequest.
         */
        final QuestionWithAnswerListRequest request;
        final RequestManager.RequestCallback<QuestionWithAnswerListRsp> callback;

        QuestionWithAnswerListTask(QuestionWithAnswerListRequest request, RequestManager.RequestCallback<QuestionWithAnswerListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // The type and paging values travel in the extras map, which is sent with the params
            // and the full url.
            return api.getQuestionWithAnswerList(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new QuestionWithAnswerListCallback(this));
        }

        class QuestionWithAnswerListCallback implements HttpCallback<ApiResult<QuestionWithAnswerListRsp>> {

            final QuestionWithAnswerListTask task;

            QuestionWithAnswerListCallback(QuestionWithAnswerListTask task) {
                this.task = task;
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onStart()");
                if (task.callback != null) {
                    // onStart is relayed only when a callback exists, and the log line is written
                    // either way.
                    task.callback.onStart();
                }
            }

            @Override
            public void onSuccess(ApiResult<QuestionWithAnswerListRsp> data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // The prebuilt ApiRequest goes back with the typed result.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // Failure details are forwarded unchanged, and the last argument is passed as
                    // null.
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
