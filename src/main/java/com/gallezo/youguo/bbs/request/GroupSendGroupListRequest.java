/*
 * Requests the group list for the group-send feature from the yg-api-biz path, while the other
 * group requests here use the gateway path. The config holds only the BBS_GROUP_SEND_GROUP_LIST
 * code. load creates a Fetcher that holds this request and the caller's callback and calls its
 * subscribe. The Fetcher's createCall hands the URL, params and extras to
 * ApiService.getGroupSendGroupList. Its Listener logs every network event under the tag before
 * forwarding it to the callback.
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
import com.gallezo.youguo.bbs.response.GroupSendGroupListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class GroupSendGroupListRequest extends ResultLoader<GroupSendGroupListRsp> {
    /**
     * Prefix that ties log lines to this request type.
     */
    String tag = "BBSGroupSendGroupListRequest";

    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_GROUP_SEND_GROUP_LIST;
    /**
     * Fixed per instance from the host string when the object is created; creating a new request
     * picks up a changed host.
     */
    final String url = HostManager.Companion.getApiHostString()  + "/yg-api-biz/api/v1/group/list";

    public GroupSendGroupListRequest() {
        // Relies on the type field being initialized before the constructor body runs.
        config = createConfig();
    }

    private ApiRequest createConfig() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // No extras are set, so the request sends only what the builder produces from the code.
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<GroupSendGroupListRsp> requestCallback) {
        Fetcher fetcher = new Fetcher(this,requestCallback);
        // Each load subscribes a new Fetcher, while config is shared by every load of this
        // instance.
        fetcher.subscribe();
    }

    static class Fetcher extends HttpTransformer {
        final GroupSendGroupListRequest request;
        final RequestManager.RequestCallback<GroupSendGroupListRsp> callback;

        Fetcher(GroupSendGroupListRequest request,RequestManager.RequestCallback<GroupSendGroupListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {

            // Reads url and config from the enclosing request through the stored reference,
            // because Fetcher is a static nested class with no implicit outer instance.
            return apiService.getGroupSendGroupList(request.url,request.config.getParams(), request.config.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            Listener listener = new Listener(this);
            // Every call yields a fresh subscriber and Listener, both bound to this Fetcher.
            return new HttpSubscriber<>(listener);
        }

        static class Listener implements HttpCallback<ApiResult<GroupSendGroupListRsp>> {
            final GroupSendGroupListRequest.Fetcher fetcher;

            Listener(GroupSendGroupListRequest.Fetcher fetcher) {
                this.fetcher = fetcher;
            }


            @Override
            public void onSuccess(ApiResult<GroupSendGroupListRsp> result) {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = " + result);
                if (fetcher.callback != null) {
                    // A null callback is skipped; otherwise it receives the original config with
                    // the result, plus false and null.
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
                    // Logs the message, then forwards the HTTP code, the API code and the message,
                    // with null as the last argument.
                    fetcher.callback.onFailure(httpCode, apiCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
                if (fetcher.callback != null) {
                    // Start is reported to the callback only after it has been logged.
                    fetcher.callback.onStart();
                }

            }
        }
    }
}
