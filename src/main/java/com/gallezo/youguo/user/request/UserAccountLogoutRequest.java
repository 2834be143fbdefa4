/*
 * Sends a logout request for the currently stored login token and reports the outcome through a
 * RequestCallback. The constructor reads the token once and puts it as an extra into an ApiRequest
 * that the instance keeps. load creates a LogoutCall and calls its subscribe(). LogoutCall's
 * createCall posts the stored request's params and extras to the logout path on the API host. Its
 * getScheduler wraps a LogoutCallback in an HttpSubscriber, and that callback logs each event and
 * forwards it to the caller's callback.
 */
package com.gallezo.youguo.user.request;

import android.content.Context;

import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

/**
 * desc : 退出登录
 */
public class UserAccountLogoutRequest extends ResultLoader {
    String requestName = "UserAccountLogoutRequest";
    ApiRequest request = null;

    /**
     * Field initializers such as type, tokenKey and url run before this body, so buildRequest sees
     * them set even though they are declared below. The token is read here only once, so a token
     * stored after construction is not sent by this instance.
     */
    public UserAccountLogoutRequest() {
        request = buildRequest(LoginUserDbUtils.getInstance().getToken());

    }
    private final String tokenKey = "token";
    private ApiCode type = ApiCode.USER_ACCOUNT_LOGOUT;

    private ApiRequest buildRequest(String token) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(tokenKey, token);
        return builder.build();
    }
    /**
     * Concatenated when the instance is created, so a later change of the API host does not reach
     * an existing request object.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/auth/logout";
    @Override
    public void load(Context context, RequestCallback callback) {
        new UserAccountLogoutRequest.LogoutCall(this, callback).subscribe();
    }

    class LogoutCall extends HttpTransformer {

        private final UserAccountLogoutRequest owner;
        private final RequestCallback callback;

        public LogoutCall(UserAccountLogoutRequest owner, RequestCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // url and request are read from the enclosing instance, which is the same object as
            // owner when load creates the call.
            return httpService.postBaseResult(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new LogoutCallback(this));
        }

        class LogoutCallback implements HttpCallback<ApiResult> {
            private final UserAccountLogoutRequest.LogoutCall call;

            public LogoutCallback(UserAccountLogoutRequest.LogoutCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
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
                // Forwards the transport code, the error code and the message unchanged to
                // onFailure.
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
