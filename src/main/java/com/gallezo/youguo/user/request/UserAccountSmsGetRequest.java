/*
 * Requests an SMS verification code for a phone number and a purpose, and reports the result
 * through a RequestCallback. The constructor turns the phone and the SmsBizType into an
 * ApiRequest. That request has a timestamp param, and phone, numeric bizType and deviceId extras.
 * load creates an SmsGetCall and calls subscribe(). Its createCall posts the stored request to the
 * challenge path on the API host, and its getScheduler wraps an SmsGetCallback in an
 * HttpSubscriber that logs every event and relays it to the caller.
 */
package com.gallezo.youguo.user.request;

import android.content.Context;

import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.manager.ThirdPartManager;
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
 * desc : 获取短信验证码
 */
public class UserAccountSmsGetRequest extends ResultLoader {
    String requestName = "RequestUserAccountSmsGet";
    ApiRequest request = null;

    /**
     * bizType must not be null, because getCode() is called on it here. The field initializers for
     * phone and bizType run before this body, so these assignments replace their "" and null
     * defaults.
     */
    public UserAccountSmsGetRequest(String phone, SmsBizType bizType) {
        this.phone = phone;
        this.bizType = bizType;
        request = buildRequest(phone, bizType.getCode());

    }

    private final String phoneKey = "phone";
    private String phone = "";
    private final String bizTypeKey = "bizType";
    private SmsBizType bizType = null;
    private final String timestampKey = "t";
    private final String deviceIdKey = "deviceId";
    private ApiCode type = ApiCode.USER_ACCOUNT_SMS_GET;

    private ApiRequest buildRequest(String phone, int bizType) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // The timestamp and the device id are captured at construction, not at load. Loading the
        // same instance twice therefore sends the same t value.
        builder.putParam(timestampKey, System.currentTimeMillis())
                .putExtra(phoneKey, phone).putExtra(bizTypeKey, bizType).putExtra(deviceIdKey, ThirdPartManager.getInstance().getDeviceId());
        return builder.build();
    }
    /**
     * Evaluated once per instance, from the host that HostManager reports at construction time.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/challenge/sm";
    @Override
    public void load(Context context, RequestCallback callback) {
        new UserAccountSmsGetRequest.SmsGetCall(this, callback).subscribe();
    }

    class SmsGetCall extends HttpTransformer {

        private final UserAccountSmsGetRequest owner;
        private final RequestCallback callback;

        public SmsGetCall(UserAccountSmsGetRequest owner, RequestCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // url is the enclosing instance's field, and that instance is owner when the call
            // comes from load.
            return httpService.postBaseResult(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new SmsGetCallback(this));
        }

        class SmsGetCallback implements HttpCallback<ApiResult> {
            private final UserAccountSmsGetRequest.SmsGetCall call;

            public SmsGetCallback(UserAccountSmsGetRequest.SmsGetCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Hands back the request built in the constructor with the untyped ApiResult. A
                // null callback means the event is only logged.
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
                // Maps the error to onFailure, with the codes and the message unchanged.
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

    /**
     * Maps each purpose to the integer sent as the bizType extra. The codes are not contiguous:
     * LOGIN sends 1, RESETPWD sends 3, and no constant has 2.
     */
    public enum SmsBizType {
        REGISTER(0), LOGIN(1), RESETPWD(3), BINDPHONE(4);
        private int code;

        SmsBizType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
