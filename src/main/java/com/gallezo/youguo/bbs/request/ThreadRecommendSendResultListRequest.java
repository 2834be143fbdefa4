/*
 * Builds the query for threads related to the given group ids, optionally narrowed by one id,
 * together with a type, and starts it. The constructor fixes url and params. load wraps this
 * object in a ThreadRecommendSendResultListTask and subscribes, and the task and callback read
 * url, params and tag from here.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;

public class ThreadRecommendSendResultListRequest extends ResultLoader<ThreadRecommendSendResultListRsp> {
    String tag = "BBSThreadRecommendSendResultListRequest";

    private String groupIdsKey = "groupIds";
    private String idKey = "id";
    private String typeKey = "type";
    //params
    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_THREAD_RECOMMEND_SENDRESULT_LIST;


    final String url;

    public ThreadRecommendSendResultListRequest(String groupIds, String id, int type) {
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/related";

        params = buildParams(groupIds, id, type);
    }

    private ApiRequest buildParams(String groupIds, String id, int type) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        builder.putExtra(groupIdsKey, groupIds);
        // TextUtils.isEmpty is true for both null and "", so id is left out in either case, while
        // groupIds and type are always put. For example, groupIds "g1", id "" and type 0 give only
        // groupIds and type.
        if (!TextUtils.isEmpty(id)) {
            builder.putExtra(idKey, id);
        }
        builder.putExtra(typeKey, type);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ThreadRecommendSendResultListRsp> callback) {
        ThreadRecommendSendResultListTask requestTask = new ThreadRecommendSendResultListTask(this, callback);
        requestTask.subscribe();
    }

}
