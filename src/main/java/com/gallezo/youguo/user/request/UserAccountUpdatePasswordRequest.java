/*
 * Resets an account password with a verification code and reports the outcome through a
 * RequestCallback. The constructor puts account, verifyCode and password as extras into one
 * ApiRequest, which the instance keeps for its whole life. load builds an UpdatePasswordCall and
 * calls subscribe(). Its createCall posts the stored request to the password path on the API host
 * through ApiService.postBaseResult. Its getScheduler wraps an UpdatePasswordCallback in an
 * HttpSubscriber, which logs each event and forwards it to the caller's callback.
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
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

/**
 * desc : 重置密码
 */
public class UserAccountUpdatePasswordRequest extends ResultLoader {
    String requestName = "UserAccountUpdatePasswordRequest";
    ApiRequest request = null;

    /**
     * type is already set here, because field initializers always run before the constructor body,
     * wherever they are declared.
     */
    public UserAccountUpdatePasswordRequest(String account, String verifyCode, String password) {
        request = buildRequest(account, verifyCode, password);

    }

    private final String accountKey = "account";
    private final String verifyCodeKey = "verifyCode";
    private final String passwordKey = "password";
    private ApiCode type = ApiCode.USER_ACCOUNT_UPDATE_PASSWORD;

    private ApiRequest buildRequest(String account, String verifyCode, String password) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // All three values are put without any empty check, unlike UserInfoEditRequest. Whatever
        // the caller passes, including null or "", goes to putExtra as it is.
        builder.putExtra(accountKey, account).putExtra(verifyCodeKey, verifyCode).putExtra(passwordKey, password);
        return builder.build();
    }

    /**
     * Fixed at construction, so each instance keeps the host that was current when it was created.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/account/password";
    @Override
    public void load(Context context, RequestCallback callback) {
        new UserAccountUpdatePasswordRequest.UpdatePasswordCall(this, callback).subscribe();
    }

    class UpdatePasswordCall extends HttpTransformer {

        private final UserAccountUpdatePasswordRequest owner;
        private final RequestCallback callback;

        public UpdatePasswordCall(UserAccountUpdatePasswordRequest owner, RequestCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // The enclosing instance supplies url and owner supplies request; load makes these the
            // same object.
            return httpService.postBaseResult(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new UpdatePasswordCallback(this));
        }

        class UpdatePasswordCallback implements HttpCallback<ApiResult> {
            private final UpdatePasswordCall call;

            public UpdatePasswordCallback(UpdatePasswordCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Returns the same request object with an untyped ApiResult, since this loader
                // declares no response type.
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
                // Forwards both codes and the message to onFailure without translating them. A
                // null callback leaves only the log line.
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
