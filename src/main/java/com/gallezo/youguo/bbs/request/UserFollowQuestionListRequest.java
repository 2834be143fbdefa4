/*
 * Fetches one page of questions the user follows. The constructor puts the page index and page
 * size into the config as extras under the keys pageIndex and pageSize, next to the
 * BBS_USER_FOLLOW_QUESTION_LIST code. load wraps the request and the caller's callback in a
 * Fetcher and calls its subscribe. Fetcher's createCall sends the URL, params and extras through
 * ApiService.getUserFollowQuestionList. Its Listener logs each event under the tag and forwards it
 * to the callback when one is set.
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
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class UserFollowQuestionListRequest extends ResultLoader<UserFollowQuestionListRsp> {
    /**
     * Log tag for every event of this request.
     */
    String tag = "BBSUserFollowQuestionListRequest";

    ApiRequest config = null;
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    private ApiCode type = ApiCode.BBS_USER_FOLLOW_QUESTION_LIST;
    /**
     * Taken from the host string when this instance is built and kept for all of its loads.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-gateway/api/yg-api/api/follow/qa/list";

    public UserFollowQuestionListRequest(int pageIndex, int pageSize) {
        // The paging values are fixed for the life of the instance; asking for another page needs
        // a new request object.
        config = createConfig(pageIndex,pageSize);
    }

    /**
     * The ints go in as given, with no range check, so zero, negative or very large values reach
     * the server unchanged. For example, new UserFollowQuestionListRequest(1, 20) yields the
     * extras pageIndex=1 and pageSize=20.
     */
    private ApiRequest createConfig(int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder
                .putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserFollowQuestionListRsp> requestCallback) {
        Fetcher fetcher = new Fetcher(this,requestCallback);
        // Every load subscribes a new Fetcher over the same config, so reloading returns the same
        // page.
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final UserFollowQuestionListRequest request;
        final RequestManager.RequestCallback<UserFollowQuestionListRsp> callback;

        Fetcher(UserFollowQuestionListRequest request,RequestManager.RequestCallback<UserFollowQuestionListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // The extras passed here carry pageIndex and pageSize alongside the config's params.
            return apiService.getUserFollowQuestionList(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            Listener listener = new Listener(this);
            // Each call creates a new Listener and HttpSubscriber that report back through this
            // Fetcher.
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<UserFollowQuestionListRsp>> {
            final UserFollowQuestionListRequest.Fetcher fetcher;

            Listener(UserFollowQuestionListRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<UserFollowQuestionListRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // The config given back holds the paging extras, so the callback can see which
                    // page this result belongs to; false and null are fixed.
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
                    // Forwards the HTTP code and the API code as separate values after logging the
                    // message, with null last.
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // A null callback means the start is only logged.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
