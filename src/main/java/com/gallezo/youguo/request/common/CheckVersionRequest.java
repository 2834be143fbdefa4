/*
 * Requests the version-check endpoint and relays its response events to a caller's
 * RequestCallback. The constructor fixes the URL from the API host and builds a parameter-less
 * ApiRequest once. Each load creates a fresh Call whose createCall passes that URL, with the
 * request's params and extras, to ApiService.checkVersion. Call's getScheduler wraps a Callback in
 * an HttpSubscriber, and the Callback logs each event before forwarding it to the caller.
 */
package com.gallezo.youguo.request.common;

import android.content.Context;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CheckVersionRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class CheckVersionRequest extends ResultLoader<CheckVersionRsp> {

    String tag = "CheckVersionRequest";
    ApiRequest request = null;

    final String url;

    private ApiCode type = ApiCode.CHECK_VERSION;

    public CheckVersionRequest() {
        // The host is read once, at construction, so every later load of this instance uses the
        // same URL.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/version/check";
        // Built once and shared by every load and by the success callback, which hands this same
        // object back to the caller.
        request = buildRequest();
    }

    private ApiRequest buildRequest() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        return builder.build();
    }

    @Override
    public void load(Context context, final RequestManager.RequestCallback<CheckVersionRsp> callback) {
        // A new Call per load, so repeated loads share only the url and request built in the
        // constructor.
        new Call(callback).subscribe();
    }

    class Call extends HttpTransformer {

        final RequestManager.RequestCallback<CheckVersionRsp> callback;

        Call(RequestManager.RequestCallback<CheckVersionRsp> callback) {
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            // Both params and extras come from the builder, which here was given nothing beyond
            // the CHECK_VERSION code.
            return apiService.checkVersion(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            // The Callback is bound to this Call, so its events reach the callback passed to this
            // particular load.
            return new HttpSubscriber<>(new Callback(this));
        }

        class Callback implements HttpCallback<ApiResult<CheckVersionRsp>> {

            final Call call;

            Callback(Call call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<CheckVersionRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);
                // Every forwarding method checks for null, so load accepts a null callback and the
                // events are then only logged.
                if(callback != null) {
                    // Passes back the request object this loader built, the parsed result, false
                    // and null, in the order RequestCallback.onSuccess takes them.
                    callback.onSuccess(request, result, false, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(tag, "requestData() onCompleted()");
                if(callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, int type, String message) {
                LogController.logInfoWithTag(tag, "requestData() onError() message = " + message);
                if(callback != null) {
                    callback.onFailure(code, type, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(tag, "requestData() onStart()");
                if(callback != null) {
                    callback.onStart();
                }
            }
        }
    }
}
