/*
 * Builds the query for one page of a thread's top-level comments and starts it. The constructor
 * fixes url and params once. load wraps this object in a ThreadPostListTask and calls its
 * subscribe, after which the task and its callback read url, params and tag straight from here.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;

/**
 * 帖子的主评论
 */
public class ThreadPostListRequest extends ResultLoader<ThreadPostListRsp> {
    String tag = "BBSThreadPostListRequest";

    private final String tidKey = "tid";
    private final String showAuthorKey = "showAuthor";
    private final String orderTypeKey = "orderType";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    //params
    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_THREAD_POST_LIST;

    final String url;

    public ThreadPostListRequest(String tid, boolean showAuthor, int orderType, int pageIndex, int pageSize) {
        // The host is read once, here, so a later host change leaves this request's URL as it was.
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/post/list";

        params = buildParams(tid, showAuthor, orderType, pageIndex, pageSize);
    }

    private ApiRequest buildParams(String tid, boolean showAuthor, int orderType, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // showAuthor goes in as the string "1" or "0", unlike the int values beside it. For
        // example, showAuthor true with page 1 of size 20 gives showAuthor "1", pageIndex 1 and
        // pageSize 20.
        builder.putExtra(tidKey, tid).putExtra(showAuthorKey, showAuthor ? "1" : "0").putExtra(orderTypeKey, orderType).putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ThreadPostListRsp> callback) {
        ThreadPostListTask requestTask = new ThreadPostListTask(this, callback);
        requestTask.subscribe();
    }

}
