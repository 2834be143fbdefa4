/*
 * Loads the full group list with a request that carries no parameters of its own, since the config
 * is built from the BBS_GROUP_LIST code alone. load pairs this request with the caller's callback
 * in a Fetcher and calls its subscribe. Fetcher passes the URL and the config's params and extras
 * to ApiService.getGroupList. Its Listener logs each event under the tag and relays it to the
 * callback when one is set.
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
import com.gallezo.youguo.bbs.response.GroupListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class GroupListRequest extends ResultLoader<GroupListRsp> {
    String tag = "BBSGroupListRequest";

    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_GROUP_LIST;
    /**
     * The host is read once per instance, when the field initializer runs, not at each load.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-gateway/api/yg-api/api/group/all";

    public GroupListRequest() {
        // The type initializer has already run by this point, which createConfig depends on;
        // config itself is null only until this assignment.
        config = createConfig();
    }

    private ApiRequest createConfig() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // Only the ApiCode goes into the builder; no extras are added.
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<GroupListRsp> requestCallback) {
        // A new Fetcher per load over the same config, so one instance can be loaded again with
        // identical arguments.
        Fetcher fetcher = new Fetcher(this,requestCallback);
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final GroupListRequest request;
        final RequestManager.RequestCallback<GroupListRsp> callback;

        Fetcher(GroupListRequest request,RequestManager.RequestCallback<GroupListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // The URL is passed in explicitly rather than fixed in ApiService, so the host chosen
            // at construction decides where the call goes.
            return apiService.getGroupList(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            Listener listener = new Listener(this);
            // The subscriber wraps a Listener that reaches the request and callback only through
            // this Fetcher.
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<GroupListRsp>> {
            final GroupListRequest.Fetcher fetcher;

            Listener(GroupListRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<GroupListRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // The callback gets back this request's own config with the result; the false
                    // and null arguments are fixed for this request.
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
                    // HTTP status and API code arrive as separate ints and are passed on in that
                    // order.
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // With no callback set, each event is logged and nothing else happens.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
