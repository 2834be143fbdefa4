/*
 * Logs in with an account and a password and delivers the response as
 * ApiResult<UserLoginAccountSubmitRsp> through a typed RequestCallback. The constructor stores
 * both credentials as extras in one ApiRequest. load creates a LoginSubmitCall and calls
 * subscribe(). Its createCall passes that request to ApiService.submitLoginAccount with the login
 * path on the API host. Its getScheduler wraps a LoginSubmitCallback in an HttpSubscriber, which
 * logs each event and relays it to the caller's callback.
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
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

/**
 * desc : 账号密码登录
 */
public class UserLoginAccountSubmitRequest extends ResultLoader<UserLoginAccountSubmitRsp> {
    String requestName = "UserLoginAccountSubmitRequest";
    ApiRequest request = null;

    /**
     * The credentials are fixed here. Field initializers such as type run before this body, so
     * buildRequest can read them.
     */
    public UserLoginAccountSubmitRequest(String account, String password) {
        request = buildRequest(account, password);

    }

    private final String accountKey = "account";
    private final String passwordKey = "password";
    private ApiCode type = ApiCode.USER_LOGIN_ACCOUNT_SUBMIT;

    /**
     * Both values are put unconditionally. A null or empty account or password goes to putExtra as
     * it is, unlike the empty checks in UserInfoEditRequest.
     */
    private ApiRequest buildRequest(String account, String password) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(accountKey, account).putExtra(passwordKey, password);
        return builder.build();
    }

    /**
     * Resolved at construction, so the instance keeps the host that was current when it was
     * created.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/auth/login/common";
    @Override
    public void load(Context context, RequestCallback<UserLoginAccountSubmitRsp> callback) {
        new UserLoginAccountSubmitRequest.LoginSubmitCall(this, callback).subscribe();
    }

    class LoginSubmitCall extends HttpTransformer {

        private final UserLoginAccountSubmitRequest owner;
        private final RequestCallback<UserLoginAccountSubmitRsp> callback;

        public LoginSubmitCall(UserLoginAccountSubmitRequest owner, RequestCallback<UserLoginAccountSubmitRsp> callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // submitLoginAccount is used instead of postBaseResult, matching the typed
            // LoginSubmitCallback that expects ApiResult<UserLoginAccountSubmitRsp>.
            return httpService.submitLoginAccount(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            // LoginSubmitCall.LoginSubmitCallback names the same inner class that the simple name
            // would.
            return new HttpSubscriber<>(new LoginSubmitCall.LoginSubmitCallback(this));
        }

        class LoginSubmitCallback implements HttpCallback<ApiResult<UserLoginAccountSubmitRsp>> {
            private final UserLoginAccountSubmitRequest.LoginSubmitCall call;

            public LoginSubmitCallback(UserLoginAccountSubmitRequest.LoginSubmitCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<UserLoginAccountSubmitRsp> apiResult) {
                // Passes back the constructor-built request with the typed result. Events are only
                // logged when callback is null.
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
                // Forwards both codes and the message to onFailure unchanged, with no
                // login-specific handling.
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
