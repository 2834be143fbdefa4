/*
 * Fetches the message count from the gateway's message/count endpoint and relays each stage of the
 * HTTP call to a RequestCallback. The constructor builds an ApiRequest that carries only the
 * MESSAGE_NEWS_QUERY code. load pairs that request with the caller's callback in a NewsQueryTask
 * and subscribes it. The task supplies the Observable through createCall and the subscriber
 * through getScheduler, whose NewsQueryCallback logs each event under requestName before
 * forwarding it.
 */
package com.gallezo.youguo.message.request;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiRequest.ApiRequestBuilder;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class MessageNewsQueryRequest extends ResultLoader<MessageNewsQueryRsp> {
    String requestName = "MessageNewsQueryRequest";
    ApiRequest request = null;
    /**
     * Field initializers run before the constructor body, so type is already set when the
     * constructor calls buildRequest.
     */
    private ApiCode type = ApiCode.MESSAGE_NEWS_QUERY;

    public MessageNewsQueryRequest() {
        request = buildRequest();
    }

    private ApiRequest buildRequest() {
        // Only the code goes to the builder; unlike the list requests, no extras are put.
        ApiRequest apiRequest = new ApiRequestBuilder(type)
                .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestCallback<MessageNewsQueryRsp> callback) {
        // A fresh task is made on each load, so loading the same object twice sends two calls that
        // share the one ApiRequest built in the constructor.
        NewsQueryTask task = new NewsQueryTask(this, callback);
        task.subscribe();
    }

    /**
     * Evaluated when the object is constructed, so the call uses the host returned at that moment
     * even if load runs much later.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/message/yg-message/api/message/count";

    class NewsQueryTask extends HttpTransformer {
        final MessageNewsQueryRequest req;
        final RequestCallback<MessageNewsQueryRsp> callback;

        NewsQueryTask(MessageNewsQueryRequest req, RequestCallback<MessageNewsQueryRsp> callback) {
            super();
            this.req = req;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            Observable<ApiResult<MessageNewsQueryRsp>> call = service.getMessageNewsQuery(url,
                    req.request.getParams(),
                    req.request.getExtras());
            return call;
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<MessageNewsQueryRsp>>(new NewsQueryCallback(this));
        }

        class NewsQueryCallback implements HttpCallback<ApiResult<MessageNewsQueryRsp>> {
            final NewsQueryTask task;

            NewsQueryCallback(NewsQueryTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<MessageNewsQueryRsp> result) {
                // Here req resolves to NewsQueryTask's field, the same object as task.req, because
                // the callback is constructed with its own task.
                LogController.logInfoWithTag(req.requestName, "requestData() onSuccess() result = " + result);
                // The callback may be null; each handler then only logs the event.
                if (task.callback != null)
                    task.callback.onSuccess(task.req.request, result, false, null);
            }

            @Override
            public void onError(int code, int code2, String msg) {
                LogController.logInfoWithTag(req.requestName, "requestData() onError() message = " + msg);
                // Both codes and the message pass through unchanged, with null as the last
                // argument.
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
