/*
 * Fetches launch configuration for a set of keys and relays the response events to a caller's
 * RequestCallback. The constructor joins the given keys into one comma-separated string and, when
 * that string is non-empty, stores it as the "keys" extra of an ApiRequest built once. Each load
 * creates a fresh Call whose createCall sends the URL, params and extras through
 * ApiService.getCommonConfig. Call's getScheduler wraps a Callback in an HttpSubscriber, and that
 * Callback logs each event and forwards it to the caller when a callback was given.
 */
package com.gallezo.youguo.request.common;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonConfigRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class CommonConfigRequest extends ResultLoader<CommonConfigRsp> {

    String tag = "CommonConfigRequest";
    ApiRequest request = null;

    final String url;

    private final String keyParam = "keys";
    private ApiCode type = ApiCode.COMMON_CONFIG;

    public CommonConfigRequest(String... key) {
        // The host is read at construction only, so the URL stays fixed for the life of this
        // instance.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/launch/config";
        // join the non-empty keys with commas
        String keys = "";
        // The varargs array is null only when a null array is passed explicitly; then keys stays
        // empty.
        if(key != null) {
            for(int i = 0; i < key.length; i += 1) {
                // TextUtils.isEmpty covers both null and "", so ("a", null, "", "b") joins to
                // "a,b" with no stray commas.
                if(TextUtils.isEmpty(key[i])) { continue; }
                // The first kept key starts the string; each later one is appended after a comma,
                // so ("x") gives "x" with no comma.
                if(TextUtils.isEmpty(keys)) {
                    keys = key[i];
                } else {
                    keys = keys + "," + key[i];
                }
            }
        }
        request = buildRequest(keys);
    }

    private ApiRequest buildRequest(String key) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // With no usable keys the "keys" extra is left out entirely rather than sent as an empty
        // value.
        if(!TextUtils.isEmpty(key)) {
            builder.putExtra(keyParam, key);
        }
        return builder.build();
    }

    @Override
    public void load(Context context, final RequestManager.RequestCallback<CommonConfigRsp> callback) {
        // Each load makes a new Call, while the joined keys live in the request built once in the
        // constructor.
        new Call(callback).subscribe();
    }

    class Call extends HttpTransformer {

        final RequestManager.RequestCallback<CommonConfigRsp> callback;

        Call(RequestManager.RequestCallback<CommonConfigRsp> callback) {
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            return apiService.getCommonConfig(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new Callback(this));
        }

        class Callback implements HttpCallback<ApiResult<CommonConfigRsp>> {

            final Call call;

            Callback(Call call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<CommonConfigRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);
                if(callback != null) {
                    // Returns the same request object built in the constructor, so the caller can
                    // see which keys were asked for.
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
                // A null callback is allowed; failures are then only logged.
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
