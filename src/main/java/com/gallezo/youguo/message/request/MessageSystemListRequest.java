/*
 * Loads one page of system messages from the gateway's systemMessage endpoint and reports each
 * stage of the call to a RequestCallback typed to MessageSystemListRsp. The constructor stores
 * pageIndex and pageSize as extras of an ApiRequest built for MESSAGE_SYSTEM_LIST. load pairs that
 * request with the caller's callback in a SystemListTask and subscribes it. The task's createCall
 * passes the request's params and extras to ApiService.getMessageSystemList, and getScheduler
 * wraps a SystemListCallback in an HttpSubscriber, so each event is logged under requestName and
 * then forwarded.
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
import com.gallezo.youguo.response.message.MessageSystemListRsp;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class MessageSystemListRequest extends ResultLoader<MessageSystemListRsp> {
    String requestName = "MessageSystemListRequest";
    ApiRequest request = null;
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    /**
     * Initialized before the constructor body, along with both key fields, so buildRequest can
     * read them.
     */
    private ApiCode type = ApiCode.MESSAGE_SYSTEM_LIST;

    /**
     * The page is fixed at construction because request is built once and reused by every load;
     * fetching another page needs a new object.
     */
    public MessageSystemListRequest(int pageIndex, int pageSize) {
        request = buildRequest(pageIndex, pageSize);
    }

    private ApiRequest buildRequest(int pageIndex, int pageSize) {
        // For example, new MessageSystemListRequest(2, 20) yields extras pageIndex=2 and
        // pageSize=20; no range check is made, so zero or negative values are sent unchanged.
        ApiRequest apiRequest = new ApiRequestBuilder(type)
                .putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize)
                .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestCallback<MessageSystemListRsp> callback) {
        // A new task per load lets the same object be reloaded, each time with the same page
        // values.
        SystemListTask task = new SystemListTask(this, callback);
        task.subscribe();
    }

    /**
     * Computed once per object at construction, so a later host change does not affect an existing
     * request.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/message/yg-message/api/message/systemMessage";

    class SystemListTask extends HttpTransformer {
        final MessageSystemListRequest req;
        final RequestCallback<MessageSystemListRsp> callback;

        SystemListTask(MessageSystemListRequest req, RequestCallback<MessageSystemListRsp> callback) {
            super();
            this.req = req;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            Observable<ApiResult<MessageSystemListRsp>> call = service.getMessageSystemList(url,
                    req.request.getParams(),
                    req.request.getExtras());
            return call;
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<MessageSystemListRsp>>(new SystemListCallback(this));
        }

        class SystemListCallback implements HttpCallback<ApiResult<MessageSystemListRsp>> {
            final SystemListTask task;

            SystemListCallback(SystemListTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<MessageSystemListRsp> result) {
                // req resolves to SystemListTask's field, which is the same object as task.req.
                LogController.logInfoWithTag(req.requestName, "requestData() onSuccess() result = " + result);
                // A null callback is tolerated; the event is then only logged.
                if (task.callback != null)
                    task.callback.onSuccess(task.req.request, result, false, null);
            }

            @Override
            public void onError(int code, int code2, String msg) {
                LogController.logInfoWithTag(req.requestName, "requestData() onError() message = " + msg);
                // Both codes and the message are forwarded as received, with null as the final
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
