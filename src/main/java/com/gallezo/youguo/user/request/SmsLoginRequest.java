/*
 * Logs a user in with a phone number and an SMS verification code. The constructor fixes the login
 * URL and builds an ApiRequest carrying the current time, the phone and the code. load wraps this
 * and the caller's callback in an SmsLoginTask, whose createCall sends it through
 * ApiService.submitLoginSms and whose getScheduler supplies an HttpSubscriber around an
 * SmsLoginListener. The listener logs each lifecycle event under requestName and forwards it to
 * the callback, returning the request params with the typed login result on success.
 */
package com.gallezo.youguo.user.request;

import android.content.Context;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserLoginSmsSubmitRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * 短信登录
 */
public class SmsLoginRequest extends ResultLoader<UserLoginSmsSubmitRsp> {

    String requestName = "UserLoginSmsSubmitRequest";

    //请求参数
    ApiRequest params = null;

    /**
     * Keys for the extras map. The constructor does no check on phone or code, so null or empty
     * values reach putExtra as given.
     */
    private final String phoneKey = "phone";

    private final String verifyCodeKey = "verifyCode";

    /**
     * Key for the millisecond timestamp placed in the params map.
     */
    private final String timeKey = "t";

    private ApiCode action = ApiCode.USER_LOGIN_SMS_SUBMIT;

    final String url;

    public SmsLoginRequest(String phone, String verifyCode) {
        // Built once when the request is created; the host is not read again on load.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/auth/login/sms";
        params = buildRequest(phone, verifyCode);
    }

    /**
     * The time goes into the params map and the phone and code into the extras map. createCall
     * passes the two maps to submitLoginSms separately, so moving a key between them changes how it is
     * sent.
     */
    private ApiRequest buildRequest(String phone, String verifyCode) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(action);
        // The timestamp is taken when the request is constructed, not when it is sent, so calling
        // load twice on one instance repeats the same t value; a fresh time needs a new request.
        ApiRequest apiRequest = builder.putParam(timeKey, System.currentTimeMillis())
                    .putExtra(phoneKey, phone)
                    .putExtra(verifyCodeKey, verifyCode)
                   .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserLoginSmsSubmitRsp> callback) {
        // Every call starts a new task over the same params, so calling it again resends the same
        // phone, code and timestamp.
        new SmsLoginTask(this, callback).subscribe();
    }

    class SmsLoginTask extends HttpTransformer {

        final SmsLoginRequest request;
        final RequestManager.RequestCallback callback;

        SmsLoginTask(SmsLoginRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            return api.submitLoginSms(request.url, request.params.getParams(), request.params.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new SmsLoginListener(this));
        }

        class SmsLoginListener implements HttpCallback<ApiResult<UserLoginSmsSubmitRsp>> {

            final SmsLoginTask task;

            SmsLoginListener(SmsLoginTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<UserLoginSmsSubmitRsp> result) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = "+result);
                // With a null callback the result reaches only the log; the logged line uses
                // ApiResult.toString, which includes the payload.
                if (task.callback != null) {
                    task.callback.onSuccess(task.request.params, result, false, null);
                }
            }

            @Override
            public void onError(int code, int subCode, String message) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = "+message);
                if (task.callback != null) {
                    // Failures forward code, subCode and message unchanged; the trailing null
                    // argument is fixed.
                    task.callback.onFailure(code, subCode, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }

            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }

        }
    }

}
