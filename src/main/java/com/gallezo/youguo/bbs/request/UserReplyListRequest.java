/*
 * Fetches one page of the post list from the mine/post/list endpoint, optionally for a given uid.
 * The constructor builds an ApiRequest tagged BBS_USER_REPLY_LIST that always holds pageIndex and
 * pageSize, and holds uid only when it is neither null nor empty. load creates a
 * UserReplyListFetcher; its createCall invokes getUserReplyList with url and the request's params
 * and extras, and its getScheduler wraps a UserReplyListCallback in an HttpSubscriber. That
 * callback logs each lifecycle event under tag and forwards it to the caller's RequestCallback if
 * one was supplied.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.UserReplyListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

public class UserReplyListRequest extends ResultLoader<UserReplyListRsp> {

    String tag = "BBSUserReplyListRequest";
    ApiRequest request = null;

    private ApiCode requestType = ApiCode.BBS_USER_REPLY_LIST;

    /**
     * Taken from HostManager when this object is built, so the host cannot change for an existing
     * request.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/mine/post/list";

    private final String uidKey = "uid";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    public UserReplyListRequest(String uid, int pageIndex, int pageSize) {
        super();
        // Field initializers run before this line, so buildRequest can read requestType and the
        // key names.
        request = buildRequest(uid, pageIndex, pageSize);
    }

    private ApiRequest buildRequest(String uid, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Paging goes in unconditionally; for example, pageIndex 1 with pageSize 10 sets both as
        // ints.
        builder.putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize);
        // uid is skipped when TextUtils.isEmpty reports null or ""; passing uid null with
        // pageIndex 1 and pageSize 10 therefore sends only the two paging extras.
        if (!TextUtils.isEmpty(uid)) {
            builder.putExtra(uidKey, uid);
        }

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserReplyListRsp> callback) {
        // Each call wraps the same ApiRequest in a fresh fetcher and callback pair.
        new UserReplyListFetcher(this, callback).subscribe();
    }

    class UserReplyListFetcher extends HttpTransformer {

        final UserReplyListRequest request;
        final RequestManager.RequestCallback callback;

        UserReplyListFetcher(UserReplyListRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // Sends the url, params and extras of this request, so the page and optional uid
            // chosen at construction are what the server receives.
            return apiService.getUserReplyList(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new UserReplyListCallback(this));
        }

    }

    class UserReplyListCallback implements HttpCallback<ApiResult<UserReplyListRsp>> {

        final UserReplyListFetcher fetcher;

        UserReplyListCallback(UserReplyListFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult<UserReplyListRsp> result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Returns the ApiRequest with the result so callers can match pages to responses;
                // without a callback the result is only logged.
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
                // Both the code and the HTTP status from HttpSubscriber are forwarded as they are.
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
