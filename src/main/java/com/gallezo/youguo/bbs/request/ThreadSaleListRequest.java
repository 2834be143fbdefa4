/*
 * Builds the query for one page of the sale thread list, filtered by an optional type, platform,
 * province and city, and starts it. The constructor fixes url and params once. load wraps this
 * object in a ThreadSaleListTask and calls subscribe, after which the task and callback read url,
 * params and tag from here.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ThreadSaleListRsp;

public class ThreadSaleListRequest extends ResultLoader<ThreadSaleListRsp> {
    String tag = "BBSThreadSaleListRequest";

    private final String typeKey = "type";
    private final String platformIdKey = "platformId";
    private final String provinceIdKey = "provinceId";
    private final String cityIdKey = "cityId";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";


    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_THREAD_SALE_LIST;

    final String url;

    public ThreadSaleListRequest(String type, String platformId,
                                 String provinceId, String cityId, int pageIndex, int pageSize) {
        // The host string is taken once, at construction.
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/promotion";

        params = buildParams(type, platformId,
                provinceId, cityId, pageIndex, pageSize);
    }

    private ApiRequest buildParams(String type, String platformId,
                                   String provinceId, String cityId, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Paging values are always sent, whatever the filters.
        builder.putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);

        // Each filter is added only when TextUtils.isEmpty is false, so both null and "" drop it.
        // For example, type "2" with the other three null, at page 1 of size 20, yields just
        // pageIndex 1, pageSize 20 and type "2".
        if (!TextUtils.isEmpty(type)) {
            builder.putExtra(typeKey, type);
        }
        if (!TextUtils.isEmpty(platformId)) {
            builder.putExtra(platformIdKey, platformId);
        }
        if (!TextUtils.isEmpty(provinceId)) {
            builder.putExtra(provinceIdKey, provinceId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            builder.putExtra(cityIdKey, cityId);
        }
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ThreadSaleListRsp> callback) {
        ThreadSaleListTask requestTask = new ThreadSaleListTask(this, callback);
        requestTask.subscribe();
    }

}
