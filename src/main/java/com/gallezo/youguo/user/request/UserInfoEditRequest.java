/*
 * Sends a partial profile update of name, avatar and gender, and reports the result through a
 * RequestCallback. Only non-empty fields enter the ApiRequest, so a field given as null or "" is
 * left out of the request. load creates an InfoEditCall and calls subscribe(). Its createCall
 * posts the stored request to the account settings path on the API host. Its getScheduler wraps an
 * InfoEditCallback in an HttpSubscriber, which logs every event and relays it to the caller.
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
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

/**
 * desc : 用户信息编辑/更新
 */
public class UserInfoEditRequest extends ResultLoader {
    String requestName = "UserInfoEditRequest";
    ApiRequest request = null;

    /**
     * The request is built once here, after the field initializers have set type and the key
     * names.
     */
    public UserInfoEditRequest(String name, String avatar, String gender) {
        request = buildRequest(name, avatar, gender);

    }

    private final String nameKey = "name";
    private final String avatarKey = "avatar";
    private final String genderKey = "gender";
    private ApiCode type = ApiCode.USER_USERINFO_EDIT;

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, and such values are
     * skipped. For example, name "nick", avatar "" and gender null give a request whose only extra
     * is name. Three empty arguments give a request with no extras at all.
     */
    private ApiRequest buildRequest(String name, String avatar, String gender) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        if (!TextUtils.isEmpty(name)) {
            builder.putExtra(nameKey, name);
        }
        if (!TextUtils.isEmpty(avatar)) {
            builder.putExtra(avatarKey, avatar);
        }
        if (!TextUtils.isEmpty(gender)) {
            builder.putExtra(genderKey, gender);
        }
        return builder.build();
    }

    /**
     * Evaluated at construction from the host HostManager reports at that moment.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/v1/account/setting";
    @Override
    public void load(Context context, RequestCallback callback) {
        new UserInfoEditRequest.InfoEditCall(this, callback).subscribe();
    }

    class InfoEditCall extends HttpTransformer {

        private final UserInfoEditRequest owner;
        private final RequestCallback callback;

        public InfoEditCall(UserInfoEditRequest owner, RequestCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService httpService) {
            // Reads url from the enclosing instance and request from owner, which are the same
            // object when load creates the call.
            return httpService.postBaseResult(url, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new InfoEditCallback(this));
        }

        class InfoEditCallback implements HttpCallback<ApiResult> {
            private final UserInfoEditRequest.InfoEditCall call;

            public InfoEditCallback(UserInfoEditRequest.InfoEditCall call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Passes back the constructor-built request with the result. When callback is
                // null, events are only logged.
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
                // Relays the transport code, the error code and the message unchanged to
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
