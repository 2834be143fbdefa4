/*
 * Loads one page of threads for a forum channel. The constructor fixes the endpoint from the
 * current API host and stores channel id, page index and page size as extras. load subscribes a
 * ChannelListTask, which issues the call through getThreadChannelList. It wraps a
 * ChannelListCallback in an HttpSubscriber, so each event is logged under the owner's tag and then
 * forwarded to the caller. Results arrive typed as ApiResult<ThreadChannelListRsp>. Paging across
 * several pages means building a new instance per page, since the request is built once.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadChannelListRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsThreadChannelListRequest extends ResultLoader<ThreadChannelListRsp> {
    String tag = "BBSThreadChannelListRequest";
    ApiRequest request = null;
    /**
     * Keys under which buildRequest stores the channel and paging values in the extras.
     */
    private final String channelIdKey = "channelId";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    private ApiCode type = ApiCode.BBS_THREAD_CHANNEL_LIST;
    final String threadListUrl;

    /**
     * Values are stored with no check. For example, channel "c1", page 2 and size 20 send
     * channelId=c1, pageIndex=2, pageSize=20. Whether pages count from 0 or 1 is not decided here.
     */
    public BbsThreadChannelListRequest(String channelId, int pageIndex, int pageSize) {
        threadListUrl = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/channel";
        request = buildRequest(channelId, pageIndex, pageSize);
    }

    private ApiRequest buildRequest(String channelId, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // The page values are put as ints, unlike the string channel id.
        builder.putExtra(channelIdKey, channelId).putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);

        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback<ThreadChannelListRsp> requestCallback) {
        // Every call subscribes a new task that sends the same page again; mContext is not used.
        new ChannelListTask(this, requestCallback).subscribe();
    }

    static class ChannelListTask extends HttpTransformer {
        final BbsThreadChannelListRequest owner;
        final RequestManager.RequestCallback<ThreadChannelListRsp> callback;

        ChannelListTask(BbsThreadChannelListRequest request, RequestManager.RequestCallback<ThreadChannelListRsp> callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // Uses the list-specific service method so the reply is read as ThreadChannelListRsp,
            // not as a bare ApiResult.
            return apiService.getThreadChannelList(owner.threadListUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // The generic type of the subscriber must match ChannelListCallback, or the typed
            // result would not reach onSuccess.
            return new HttpSubscriber<ApiResult<ThreadChannelListRsp>>(new ChannelListCallback(this));
        }

        static class ChannelListCallback implements HttpCallback<ApiResult<ThreadChannelListRsp>> {
            final ChannelListTask task;

            ChannelListCallback(ChannelListTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<ThreadChannelListRsp> result) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // Passes the owner's ApiRequest with the typed result, so the caller can match
                    // the page it asked for.
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // No result object is given on failure; the caller gets only the codes and
                    // message.
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }
        }
    }
}
