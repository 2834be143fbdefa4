/*
 * Fetches one page of threads the user follows. The page index and page size go into the config as
 * extras, together with the BBS_USER_FOLLOW_THREAD_LIST code. load builds a Fetcher from this
 * request and the caller's callback and calls its subscribe. The Fetcher's createCall goes through
 * ApiService.getUserSubscribeThreadList with the URL, params and extras. Its Listener logs each
 * network event under the tag and hands it to the callback if one is present.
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
import com.gallezo.youguo.bbs.response.UserFollowThreadListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class UserFollowThreadListRequest extends ResultLoader<UserFollowThreadListRsp> {
    /**
     * Every log line from this request's Listener uses this tag.
     */
    String tag = "BBSUserFollowThreadListRequest";

    ApiRequest config = null;
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    private ApiCode type = ApiCode.BBS_USER_FOLLOW_THREAD_LIST;
    /**
     * Resolved once per instance at construction; a later host change needs a new request object.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-gateway/api/yg-api/api/mine/followed/thread/list";

    public UserFollowThreadListRequest(int pageIndex, int pageSize) {
        // Both paging values are stored once here, so each page needs its own instance.
        config = createConfig(pageIndex,pageSize);
    }

    /**
     * No bounds are applied: new UserFollowThreadListRequest(2, 10) puts pageIndex=2 and
     * pageSize=10 into the extras exactly as passed, and 0 or negative numbers go through as well.
     */
    private ApiRequest createConfig(int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder
                .putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserFollowThreadListRsp> requestCallback) {
        Fetcher fetcher = new Fetcher(this,requestCallback);
        // Each load creates a new Fetcher but reuses this config, so repeated loads ask for the
        // same page.
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final UserFollowThreadListRequest request;
        final RequestManager.RequestCallback<UserFollowThreadListRsp> callback;

        Fetcher(UserFollowThreadListRequest request,RequestManager.RequestCallback<UserFollowThreadListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // The paging extras reach the service through getExtras; the config's params are
            // passed alongside them.
            return apiService.getUserSubscribeThreadList(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            Listener listener = new Listener(this);
            // Each call produces a new subscriber whose Listener reaches the request and callback
            // through this Fetcher.
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<UserFollowThreadListRsp>> {
            final UserFollowThreadListRequest.Fetcher fetcher;

            Listener(UserFollowThreadListRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<UserFollowThreadListRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // The callback gets the original config, with its page extras, so it can place
                    // the result; the false and null arguments are fixed.
                    fetcher.callback.onSuccess(fetcher.request.config, result,false, null);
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
            public void onError(int httpCode, int apiCode, String message) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onError() message = " + message);
                if (fetcher.callback != null) {
                    // After the message is logged, the HTTP code and the API code are forwarded in
                    // that order, followed by the message and null.
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // When no callback was given, the start is only logged.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
