/*
 * Fetches a user's profile and delivers it as ApiResult<UserInfoRsp> through a typed
 * RequestCallback. The constructor adds userId as an extra only when it is non-empty. With null or
 * "", the request carries no userId. load creates an InfoCall and calls subscribe(). Its
 * createCall calls ApiService.getUserInfo with the account info path on the API host, and its
 * getScheduler wraps an InfoCallback in an HttpSubscriber that logs each event and forwards it to
 * the caller.
 */
package com.gallezo.youguo.user.request;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

/**
 * desc : 获取用户信息
 */
public class UserInfoRequest extends ResultLoader<UserInfoRsp> {
    String requestName = "UserInfoRequest";
    ApiRequest request = null;

    public UserInfoRequest(String userId) {
        request = buildRequest(userId);

    }

    private final String userIdKey = "userId";
    private ApiCode type = ApiCode.USER_INFO;

    /**
     * For example, userId "42" yields the extra userId=42, while null or "" yields an ApiRequest
     * with no extras.
     */
    private ApiRequest buildRequest(String userId) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        if (!TextUtils.isEmpty(userId)) {
            builder.putExtra(userIdKey, userId);
        }
        return builder.build();
    }
    /**
     * Built once when the instance is constructed, from whatever host HostManager returns then.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/account/info";
    @Override
    public void load(Context context, RequestCallback<UserInfoRsp> callback) {
        new UserInfoRequest.InfoCall(this, callback).subscribe();
    }

    class InfoCall extends HttpTransformer {

        private final UserInfoRequest owner;
        private final RequestCallback<UserInfoRsp> callback;

        public InfoCall(UserInfoRequest owner, RequestCallback<UserInfoRsp> callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // Uses getUserInfo rather than postBaseResult. InfoCallback below expects its result
            // as ApiResult<UserInfoRsp>.
            return httpService.getUserInfo(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new InfoCallback(this));
        }

        /**
         * Typed with UserInfoRsp, so onSuccess receives the parsed response with no cast and
         * passes it to the typed RequestCallback.
         */
        class InfoCallback implements HttpCallback<ApiResult<UserInfoRsp>> {
            private final UserInfoRequest.InfoCall call;

            public InfoCallback(UserInfoRequest.InfoCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<UserInfoRsp> apiResult) {
                // Returns the constructor-built request alongside the result. A null callback
                // leaves only the log line.
                LogController.logInfoWithTag(owner.requestName, "requestData() onSuccess() result = " + apiResult);
                if (callback != null) {
                    callback.onSuccess(owner.request, apiResult, false, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(requestName, "requestData() onCompleted()");
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, int errorCode, String s) {
                // Forwards both codes and the message to onFailure unchanged.
                LogController.logInfoWithTag(requestName, "requestData() onError() message = " + s);
                if (callback != null) {
                    callback.onFailure(code, errorCode, s, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(requestName, "requestData() onStart()");
                if (callback != null) {
                    callback.onStart();
                }
            }
        }
    }
}
