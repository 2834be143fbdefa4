/*
 * Describes one page of the replies under a single top-level comment, keyed by its pid, and starts
 * the fetch. url and params are set once in the constructor. load hands this object to a
 * ThreadPostReplyListTask, whose inherited subscribe starts the call, and the task and callback
 * then read url, params and tag directly.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;

/**
 * 帖子主评论的子评论
 */

public class ThreadPostReplyListRequest extends ResultLoader<ThreadPostReplyListRsp> {
    String tag = "BBSThreadPostReplyListRequest";

    private final String pidKey = "pid";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    //params
    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_THREAD_POST_REPLY_LIST;

    final String url;

    public ThreadPostReplyListRequest(String pid, int pageIndex, int pageSize) {
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/post/getReplyList";

        params = buildParams(pid, pageIndex, pageSize);
    }

    private ApiRequest buildParams(String pid, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // putExtra is called for all three values, even for a null or empty pid. For pid "p1" at
        // page 2 of size 10, the extras are pid "p1", pageIndex 2 and pageSize 10.
        builder.putExtra(pidKey, pid).putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ThreadPostReplyListRsp> callback) {
        ThreadPostReplyListTask requestTask = new ThreadPostReplyListTask(this, callback);
        requestTask.subscribe();
    }

}
