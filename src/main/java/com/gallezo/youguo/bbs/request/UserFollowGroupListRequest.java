/*
 * Loads the list of groups the user follows, with a config that holds only the
 * BBS_USER_FOLLOW_GROUP_LIST code. Calling load builds a Fetcher around this request and the given
 * callback and calls its subscribe. The Fetcher gives ApiService.getUserFollowGroupList the
 * endpoint URL plus the config's params and extras. A Listener created by getScheduler logs each
 * event under the tag and passes it on to the callback whenever one was supplied.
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
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class UserFollowGroupListRequest extends ResultLoader<UserFollowGroupListRsp> {
    /**
     * Tag shared by the log lines of every event this request receives.
     */
    String tag = "BBSUserFollowGroupListRequest";

    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_USER_FOLLOW_GROUP_LIST;
    /**
     * Evaluated per instance at construction, so the host that was current then is used for every
     * load of this object.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-gateway/api/yg-api/api/follow/group/list";

    public UserFollowGroupListRequest() {
        // The field initializers for type and url have run by now, so createConfig sees a set
        // type.
        config = createConfig();
    }

    private ApiRequest createConfig() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // The builder gets no extras, only the ApiCode.
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserFollowGroupListRsp> requestCallback) {
        Fetcher fetcher = new Fetcher(this,requestCallback);
        // A new Fetcher for each call; the config is reused, so the request is the same every
        // time.
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final UserFollowGroupListRequest request;
        final RequestManager.RequestCallback<UserFollowGroupListRsp> callback;

        Fetcher(UserFollowGroupListRequest request,RequestManager.RequestCallback<UserFollowGroupListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // The static Fetcher keeps an explicit reference to the request, and that is how it
            // reaches url and config.
            return apiService.getUserFollowGroupList(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            Listener listener = new Listener(this);
            // Builds a new Listener on each call, wired back to this Fetcher for the request tag
            // and the callback.
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<UserFollowGroupListRsp>> {
            final UserFollowGroupListRequest.Fetcher fetcher;

            Listener(UserFollowGroupListRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<UserFollowGroupListRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // Passes the config this request was built with, so the receiver can match the
                    // result to it; false and null are fixed here.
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
                    // The failure is logged at info level before the HTTP code, the API code and
                    // the message are forwarded, followed by null.
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // Without a callback, the start event is only logged.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
