/*
 * Builds the query for one page of recommended threads and starts it, sending only paging values.
 * The constructor fixes url and params. load passes this object to a ThreadRecommendListTask whose
 * subscribe starts the call, and the task and callback read url, params and tag from here.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;

public class ThreadRecommendListRequest extends ResultLoader<ThreadRecommendListRsp> {
    String tag = "BBSThreadRecommendListRequest";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";

    //params
    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_THREAD_RECOMMEND_LIST;

    final String url;

    public ThreadRecommendListRequest(int pageIndex, int pageSize) {
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/recommend";

        params = buildParams(pageIndex, pageSize);
    }

    private ApiRequest buildParams(int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Both values are always sent, so page 1 of size 20 yields the extras pageIndex 1 and
        // pageSize 20.
        builder.putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ThreadRecommendListRsp> callback) {
        ThreadRecommendListTask requestTask = new ThreadRecommendListTask(this, callback);
        requestTask.subscribe();
    }

}
