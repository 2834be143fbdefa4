/*
 * Loads one page of interactive messages from the gateway's interactiveMessage endpoint and passes
 * each stage of the call to a RequestCallback typed to MessageUserListRsp. The constructor puts
 * pageIndex and pageSize into the extras of an ApiRequest built for MESSAGE_USER_LIST. load
 * combines that request with the caller's callback in a UserListTask and subscribes it. The task's
 * createCall hands the request's params and extras to ApiService.getMessageUserList, and its
 * UserListCallback, wrapped in an HttpSubscriber, logs each event under requestName before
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
import com.gallezo.youguo.response.message.MessageUserListRsp;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class MessageUserListRequest extends ResultLoader<MessageUserListRsp> {
    String requestName = "MessageUserListRequest";
    ApiRequest request = null;
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    /**
     * Set by a field initializer, which runs before the constructor body, so buildRequest reads
     * the right code and keys.
     */
    private ApiCode type = ApiCode.MESSAGE_USER_LIST;

    /**
     * Page values are captured once; each load reuses the same request, so a different page needs
     * a new instance.
     */
    public MessageUserListRequest(int pageIndex,int pageSize) {
        request = buildRequest(pageIndex,pageSize);
    }

    private ApiRequest buildRequest(int pageIndex,int pageSize) {
        // For example, new MessageUserListRequest(1, 10) stores pageIndex=1 and pageSize=10 as
        // extras; nothing here checks the range, so zero or negative values pass through.
        ApiRequest apiRequest = new ApiRequestBuilder(type)
                .putExtra(pageIndexKey, pageIndex)
                .putExtra(pageSizeKey, pageSize)
                .build();
        return apiRequest;
    }

    @Override
    public void load(Context context, RequestCallback<MessageUserListRsp> callback) {
        // Each load creates its own task, so repeated loads send separate calls built from the
        // same ApiRequest.
        UserListTask task = new UserListTask(this, callback);
        task.subscribe();
    }

    /**
     * Evaluated at construction, so the host current when the object was created is the one used.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/message/yg-message/api/message/interactiveMessage";

    class UserListTask extends HttpTransformer {
        final MessageUserListRequest req;
        final RequestCallback<MessageUserListRsp> callback;

        UserListTask(MessageUserListRequest req, RequestCallback<MessageUserListRsp> callback) {
            super();
            this.req = req;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            Observable<ApiResult<MessageUserListRsp>> call = service.getMessageUserList(url,
                    req.request.getParams(),
                    req.request.getExtras());
            return call;
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<MessageUserListRsp>>(new UserListCallback(this));
        }

        class UserListCallback implements HttpCallback<ApiResult<MessageUserListRsp>> {
            final UserListTask task;

            UserListCallback(UserListTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<MessageUserListRsp> result) {
                // req is UserListTask's field, identical to task.req since the callback is built
                // with that task.
                LogController.logInfoWithTag(req.requestName, "requestData() onSuccess() result = " + result);
                // When no callback was given, every handler only logs.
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
