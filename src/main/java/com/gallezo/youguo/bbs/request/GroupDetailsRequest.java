/*
 * Fetches the details of one group. The constructor stores the group id as an extra in an
 * ApiRequest built for BBS_GROUP_DETAILS, and load wraps this request and the caller's callback in
 * a Fetcher and calls its subscribe. Fetcher hands ApiService the endpoint URL together with the
 * config's params and extras. Its Listener logs each network event under the tag and then relays
 * it to the callback.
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
import com.gallezo.youguo.bbs.response.GroupDetailsRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class GroupDetailsRequest extends ResultLoader<GroupDetailsRsp> {
    /**
     * Log tag that every Listener event of this request writes under.
     */
    String tag = "BBSGroupDetailsRequest";

    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_GROUP_DETAILS;
    private final String groupIdKey = "groupId";
    /**
     * Built when the instance is constructed, from the host string at that moment, so a host
     * change afterwards does not reach a request that already exists.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-gateway/api/yg-api/api/group/detail";

    public GroupDetailsRequest(String groupId) {
        // Field initializers run before this body, so type and groupIdKey are already set when
        // createConfig reads them.
        config = createConfig(groupId);
    }

    /**
     * The group id goes in under the key groupId without any check, so a null or empty id is
     * passed on unchanged.
     */
    private ApiRequest createConfig(String groupId) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(groupIdKey, groupId);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<GroupDetailsRsp> requestCallback) {
        // Each call gets a fresh Fetcher, but all of them share this instance's config, so
        // repeated loads send the same group id.
        Fetcher fetcher = new Fetcher(this,requestCallback);
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final GroupDetailsRequest request;
        final RequestManager.RequestCallback<GroupDetailsRsp> callback;

        Fetcher(GroupDetailsRequest request,RequestManager.RequestCallback<GroupDetailsRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // Both the params and the extras of the config are passed; here the extras hold the
            // group id under the groupId key.
            return apiService.getGroupDetails(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // Every call builds a new Listener and subscriber, each tied to this Fetcher and
            // through it to the request and callback.
            Listener listener = new Listener(this);
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<GroupDetailsRsp>> {
            final GroupDetailsRequest.Fetcher fetcher;

            Listener(GroupDetailsRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<GroupDetailsRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // Returns the same config object that built the request, so the callback can
                    // tell which request answered; false and null fill the last two arguments.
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
                // The error message is logged at info level, then the HTTP code and the API code
                // are forwarded separately, with null as the fourth argument.
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onError() message = " + message);
                if (fetcher.callback != null) {
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // A null callback is tolerated here as in the other events: the start is then
                    // only logged.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
