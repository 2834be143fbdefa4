/*
 * Sends the user's push on/off choice to the API gateway. The constructor turns the boolean into
 * an ApiRequest extra and fixes the endpoint URL. load hands both to a PushConfigSubmitTask, which
 * builds the call with ApiService.postBaseResult and supplies an HttpSubscriber wrapping a
 * PushConfigSubmitListener. Unlike PushConfigRequest, the loader and the listener use raw types,
 * so the success result arrives as an untyped ApiResult with no declared payload class.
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
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * 提交推送配置
 */
public class PushConfigSubmitRequest extends ResultLoader {

    String requestName = "UserSettingPushConfigSubmitRequest";

    //请求参数
    ApiRequest params = null;

    /**
     * Key under which the choice is sent in the extras map.
     */
    private final String openPushKey = "openPush";

    private ApiCode action = ApiCode.USER_SETTING_PUSH_CONFIG_SUBMIT;

    final String url;

    public PushConfigSubmitRequest(boolean openPush) {

        // Captured at construction; a later host change does not affect this instance.
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/user/yg-uc/api/message/push/config";

        params = buildRequest(openPush);
    }

    private ApiRequest buildRequest(boolean openPush) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(action);
        // The flag is sent as a string, "1" for true and "0" for false; for example, new
        // PushConfigSubmitRequest(false) sends openPush=0. Nothing is put into the params map.
        ApiRequest apiRequest = builder.putExtra(openPushKey, openPush ? "1" : "0")
                .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback callback) {
        // Each load builds a new task over the same params, so calling it again on one instance
        // resends the same flag; a different choice needs a new request.
        new PushConfigSubmitTask(this, callback).subscribe();
    }

    class PushConfigSubmitTask extends HttpTransformer {

        final PushConfigSubmitRequest request;
        final RequestManager.RequestCallback callback;

        PushConfigSubmitTask(PushConfigSubmitRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // Params and extras reach postBaseResult as two separate arguments, and the flag
            // travels in extras.
            return api.postBaseResult(request.url, request.params.getParams(), request.params.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new PushConfigSubmitListener(this));
        }

        class PushConfigSubmitListener implements HttpCallback<ApiResult> {

            final PushConfigSubmitTask task;

            PushConfigSubmitListener(PushConfigSubmitTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = "+apiResult);
                // With a null callback, the event is only logged.
                if (task.callback != null) {
                    // Hands back the request params with the raw result, in the same way as the
                    // fetch request.
                    task.callback.onSuccess(task.request.params, apiResult, false, null);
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
