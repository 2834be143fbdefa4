/*
 * Loads a page of threads for a user. The constructor always adds pageIndex and pageSize to the
 * extras of an ApiRequest, and adds uid only when it is non-empty. load starts a
 * UserThreadListTask that builds the call through ApiService.getUserThreadList and wraps
 * UserThreadListCallback in an HttpSubscriber. The callback logs each event under requestName and
 * passes it to the caller's RequestCallback when present. Success yields an
 * ApiResult<UserThreadListRsp>.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.UserThreadListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

public class UserThreadListRequest extends ResultLoader<UserThreadListRsp> {

    String requestName = "BBSUserThreadListRequest";
    ApiRequest request = null;

    /**
     * Fixed at construction from HostManager's host string.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/mine/thread/list";

    private final String uidKey = "uid";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    private ApiCode requestType = ApiCode.BBS_USER_THREAD_LIST;

    /**
     * The uid may be null or empty, and in that case buildRequest leaves the uid key out entirely.
     */
    public UserThreadListRequest(String uid, int pageIndex, int pageSize) {
        request = (buildRequest(uid, pageIndex, pageSize));
    }

    private ApiRequest buildRequest(String uid, int pageIndex, int pageSize) {

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);

        // The paging values are added unconditionally, with no range check.
        builder.putExtra(pageIndexKey, pageIndex).
                putExtra(pageSizeKey, pageSize);

        // TextUtils.isEmpty is true for both null and "". For example, (null, 1, 20) sends only
        // pageIndex=1 and pageSize=20, while ("42", 1, 20) adds uid=42 as well.
        if(!TextUtils.isEmpty(uid)){
            builder.putExtra(uidKey, uid);
        }

        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserThreadListRsp> callback) {
        // A new task is made for every load, and all of them share the ApiRequest built in the
        // constructor.
        new UserThreadListTask(this, callback).subscribe();
    }

    class UserThreadListTask extends HttpTransformer {

        /**
         * The outer loader, through which the task reads url, the prebuilt request and
         * requestName.
         */
        final UserThreadListRequest request;
        final RequestManager.RequestCallback<UserThreadListRsp> callback;

        UserThreadListTask(UserThreadListRequest request, RequestManager.RequestCallback<UserThreadListRsp> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService api) {
            // Whether or not uid was set, the extras map is sent as built, along with the params
            // and the url.
            return api.getUserThreadList(request.url,
                    request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new UserThreadListCallback(this));
        }

        class UserThreadListCallback implements HttpCallback<ApiResult<UserThreadListRsp>> {

            final UserThreadListTask task;

            UserThreadListCallback(UserThreadListTask task) {
                this.task = task;
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }

            @Override
            public void onSuccess(ApiResult<UserThreadListRsp> data) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onSuccess() result = " + data);
                if (task.callback != null) {
                    // Hands back the ApiRequest, so the caller can see which uid and page produced
                    // the data.
                    task.callback.onSuccess(task.request.request, data, false, null);
                }
            }

            @Override
            public void onError(int errCode, int subCode, String msg) {
                LogController.logInfoWithTag(task.request.requestName, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // The error code, sub-code and message reach the caller unchanged.
                    task.callback.onFailure(errCode, subCode, msg, null);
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
