/*
 * Fetches the home banner list and relays the response events to a caller's RequestCallback. The
 * constructor fixes the URL from the API host and builds a parameter-less ApiRequest once for the
 * COMMON_HOME_BANNER_LIST code. Each load creates a fresh Call whose createCall passes that URL,
 * with the request's params and extras, to ApiService.getCommonHomeBannerList. Call's getScheduler
 * wraps a Callback in an HttpSubscriber, and the Callback logs start, success, error and
 * completion before forwarding each to the caller.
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
import com.gallezo.youguo.response.common.CommonHomeBannerListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class CommonHomeBannerListRequest extends ResultLoader<CommonHomeBannerListRsp> {

    String tag = "CommonHomeBannerListRequest";
    ApiRequest request = null;

    final String url;

    private ApiCode type = ApiCode.COMMON_HOME_BANNER_LIST;

    public CommonHomeBannerListRequest() {
        // The host is read only here, so all loads of one instance go to the same URL.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/banner/list";
        // Built once and reused, so every load sends identical params and extras.
        request = buildRequest();
    }

    private ApiRequest buildRequest() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        return builder.build();
    }

    @Override
    public void load(Context context, final RequestManager.RequestCallback<CommonHomeBannerListRsp> callback) {
        // A fresh Call per load keeps each callback separate while sharing the url and request.
        new Call(callback).subscribe();
    }

    class Call extends HttpTransformer {

        final RequestManager.RequestCallback<CommonHomeBannerListRsp> callback;

        Call(RequestManager.RequestCallback<CommonHomeBannerListRsp> callback) {
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            return apiService.getCommonHomeBannerList(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            // The Callback is tied to this Call and so to the callback given to this load.
            return new HttpSubscriber<>(new Callback(this));
        }

        class Callback implements HttpCallback<ApiResult<CommonHomeBannerListRsp>> {

            final Call call;

            Callback(Call call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<CommonHomeBannerListRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);
                // Every forwarding method checks for null, so a null callback leaves the events
                // only logged.
                if(callback != null) {
                    // Hands back the request this loader built together with the result, false and
                    // null, in RequestCallback.onSuccess's argument order.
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
