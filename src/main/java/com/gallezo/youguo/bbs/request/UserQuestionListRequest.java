/*
 * Fetches one page of the question list from the mine/question/list endpoint, optionally for a
 * given uid. The constructor builds an ApiRequest tagged BBS_USER_QUESTION_LIST that always holds
 * pageIndex and pageSize, and holds uid only when it is non-empty. load creates a
 * UserQuestionListFetcher; its createCall calls getUserQuestionList with url and the request's
 * params and extras, and its getScheduler wraps a UserQuestionListCallback in an HttpSubscriber.
 * The callback logs each event under tag and forwards it to the caller's RequestCallback when one
 * exists.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.UserQuestionListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

public class UserQuestionListRequest extends ResultLoader<UserQuestionListRsp> {

    String tag = "BBSUserQuestionListRequest";
    ApiRequest request = null;

    private ApiCode requestType = ApiCode.BBS_USER_QUESTION_LIST;

    /**
     * Fixed at construction from HostManager's host string, so host changes afterwards do not
     * reach this instance.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/mine/question/list";

    private final String uidKey = "uid";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    public UserQuestionListRequest(String uid, int pageIndex, int pageSize) {
        super();
        // Runs after the field initializers, so requestType and the three key names are set before
        // buildRequest uses them.
        request = buildRequest(uid, pageIndex, pageSize);
    }

    private ApiRequest buildRequest(String uid, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Paging is always included; for example, pageIndex 2 and pageSize 20 put both values as
        // ints.
        builder.putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize);
        // TextUtils.isEmpty is true for both null and "", so with uid null or "" the request
        // carries only pageIndex and pageSize; with uid "42" it also carries uid="42".
        if (!TextUtils.isEmpty(uid)) {
            builder.putExtra(uidKey, uid);
        }

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserQuestionListRsp> callback) {
        // A new fetcher and callback are made on every call around the same ApiRequest, so
        // repeated loads resend the same page.
        new UserQuestionListFetcher(this, callback).subscribe();
    }

    class UserQuestionListFetcher extends HttpTransformer {

        final UserQuestionListRequest request;
        final RequestManager.RequestCallback callback;

        UserQuestionListFetcher(UserQuestionListRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // Passes this request's url, params and extras, so the page and uid fixed in the
            // constructor are what gets sent.
            return apiService.getUserQuestionList(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new UserQuestionListCallback(this));
        }

    }

    class UserQuestionListCallback implements HttpCallback<ApiResult<UserQuestionListRsp>> {

        final UserQuestionListFetcher fetcher;

        UserQuestionListCallback(UserQuestionListFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult<UserQuestionListRsp> result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Passes back the original ApiRequest so the caller can tell which page this
                // result answers; a null callback means only logging.
                fetcher.callback.onSuccess(fetcher.request.request, result, false, null);
            }
        }

        @Override
        public void onCompleted() {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onCompleted()");
            if (fetcher.callback != null) {
                fetcher.callback.onCompleted();
            }
        }

        @Override
        public void onError(int code, int httpCode , String message) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onError() message = " + message);
            if (fetcher.callback != null) {
                // Relays the code and the HTTP status unchanged as separate values, with null as
                // the final argument.
                fetcher.callback.onFailure(code,httpCode, message, null);
            }
        }

        @Override
        public void onStart() {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
            if (fetcher.callback != null) {
                fetcher.callback.onStart();
            }
        }
    }
}
