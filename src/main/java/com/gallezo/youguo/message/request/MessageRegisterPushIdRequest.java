/*
 * Binds a push registration id and its provider through the message open API's device/bind
 * endpoint, reporting progress to a RequestCallback. The constructor stores registerId and
 * provider as extras of an ApiRequest built for MESSAGE_REGISTER_PUSHID. load wraps this request
 * and the callback in a RegisterPushIdTask and subscribes it. The task posts the request's params
 * and extras via ApiService.postBaseResult, and its RegisterPushIdCallback logs each event under
 * requestName and forwards it when a callback was given.
 */
package com.gallezo.youguo.message.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * ResultLoader and RequestCallback are used raw here, so no response type is bound and onSuccess
 * receives a plain ApiResult.
 */
public class MessageRegisterPushIdRequest extends ResultLoader {
    String requestName = "MessageRegisterPushIDRequest";
    ApiRequest request = null;
    /**
     * These keys and type are initialized before the constructor body runs, so buildRequest
     * already sees them.
     */
    private final String registerIdKey = "registerId";
    private final String providerKey = "provider";
    private ApiCode type = ApiCode.MESSAGE_REGISTER_PUSHID;

    public MessageRegisterPushIdRequest(String registerId, String provider) {
        request = buildRequest(registerId, provider);
    }

    private ApiRequest buildRequest(String registerId, String provider) {
        // Values go in as given: new MessageRegisterPushIdRequest(id, p) stores id under
        // "registerId" and p under "provider", with no null or empty check here.
        ApiRequest apiRequest = new ApiRequest.ApiRequestBuilder(type)
                .putExtra(registerIdKey, registerId)
                .putExtra(providerKey, provider)
                .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestCallback callback) {
        // Each load builds a new task around the same ApiRequest, so calling load again repeats
        // the same bind.
        RegisterPushIdTask task = new RegisterPushIdTask(this, callback);
        task.subscribe();
    }

    /**
     * Fixed when the object is constructed, so the host in effect then is the one posted to.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-message-openapi/device/bind";

    class RegisterPushIdTask extends HttpTransformer {
        final MessageRegisterPushIdRequest req;
        final RequestCallback callback;

        RegisterPushIdTask(MessageRegisterPushIdRequest req, RequestCallback callback) {
            super();
            this.req = req;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            // Unlike the query requests, this goes through postBaseResult and is typed only as
            // ApiResult.
            Observable<ApiResult> call = service.postBaseResult(url,
                    req.request.getParams(),
                    req.request.getExtras());
            return call;
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult>(new RegisterPushIdCallback(this));
        }

        class RegisterPushIdCallback implements HttpCallback<ApiResult> {
            final RegisterPushIdTask task;

            RegisterPushIdCallback(RegisterPushIdTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult result) {
                // req here is RegisterPushIdTask's field, the same object as task.req.
                LogController.logInfoWithTag(req.requestName, "requestData() onSuccess() result = " + result);
                // With a null callback, every handler only logs.
                if (task.callback != null)
                    task.callback.onSuccess(task.req.request, result, false, null);
            }

            @Override
            public void onError(int code, int code2, String msg) {
                LogController.logInfoWithTag(req.requestName, "requestData() onError() message = " + msg);
                // The codes and message are forwarded unchanged; the last argument is always null.
                if (task.callback != null)
                    task.callback.onFailure(code, code2, msg, null);
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(req.requestName, "requestData() onStart()");
                if (task.callback != null)
                    task.callback.onStart();
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(req.requestName, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }
        }
    }
}
