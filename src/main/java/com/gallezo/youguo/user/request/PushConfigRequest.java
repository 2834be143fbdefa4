/*
 * Fetches the user's push-notification settings from the API gateway. The constructor fixes the
 * endpoint URL and builds an ApiRequest with no added keys. load wraps that request and the
 * caller's callback in a PushConfigTask, whose createCall issues the call through ApiService and
 * whose getScheduler supplies an HttpSubscriber around a PushConfigListener. The listener logs
 * each lifecycle event under requestName and forwards it to the callback, handing the request's
 * params back with the typed result on success.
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
import com.gallezo.youguo.response.user.UserSettingPushConfigRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * 获取推送配置
 */
public class PushConfigRequest extends ResultLoader<UserSettingPushConfigRsp> {

    /**
     * Tag under which the listener logs all four lifecycle events.
     */
    String requestName = "UserSettingPushConfigRequest";

    //请求参数
    ApiRequest params = null;

    /**
     * Identifies the endpoint to the ApiRequest builder; field initialisers run before the
     * constructor body, so it is set by the time buildRequest reads it.
     */
    private ApiCode action = ApiCode.USER_SETTING_PUSH_CONFIG;

    final String url;

    public PushConfigRequest() {

        // The host is read once here, so an instance keeps this URL even if HostManager later
        // reports another host; a new request is needed to pick up a change.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/message/push/get";

        params = buildRequest();
    }

    private ApiRequest buildRequest() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(action);
        ApiRequest apiRequest = builder.build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserSettingPushConfigRsp> callback) {
        // A new task is built on each call, so load can run repeatedly on one instance, and every
        // run reuses the same url and params.
        new PushConfigTask(this, callback).subscribe();
    }

    class PushConfigTask extends HttpTransformer {

        final PushConfigRequest request;
        final RequestManager.RequestCallback callback;

        PushConfigTask(PushConfigRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // Both maps are still passed to getUserSettingPushConfig even though this request adds nothing to
            // them.
            return api.getUserSettingPushConfig(request.url, request.params.getParams(), request.params.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            // Each call creates a fresh listener bound to this task, through which it reaches both
            // the request and the callback.
            return new HttpSubscriber<>(new PushConfigListener(this));
        }

        class PushConfigListener implements HttpCallback<ApiResult<UserSettingPushConfigRsp>> {

            final PushConfigTask task;

            PushConfigListener(PushConfigTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<UserSettingPushConfigRsp> result) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = "+result);
                // A null callback is allowed; the event is then only logged, not delivered.
                if (task.callback != null) {
                    // The request's params travel back together with the result; the false and
                    // null arguments are fixed for this request.
                    task.callback.onSuccess(task.request.params, result, false, null);
                }
            }

            @Override
            public void onError(int code, int subCode, String message) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = "+message);
                if (task.callback != null) {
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
