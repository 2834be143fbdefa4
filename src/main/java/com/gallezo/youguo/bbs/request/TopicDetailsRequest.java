/*
 * Builds the query for one topic's details and starts it. The constructor fixes url and params.
 * load wraps this object in a TopicDetailsTask whose subscribe starts the call, and the task and
 * callback then read url, params and tag from here.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;

public class TopicDetailsRequest extends ResultLoader<TopicDetailsRsp> {
    String tag = "BBSTopicDetailsRequest";

    private final String topicIdKey = "topicId";
    //params
    ApiRequest params = null;

    //请求类型
    private ApiCode requestType = ApiCode.BBS_TOPIC_DETAILS;

    final String url;

    public TopicDetailsRequest(String topicId) {
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/topic/detail";

        params = buildParams(topicId);
    }

    private ApiRequest buildParams(String topicId) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // topicId is the only extra, and putExtra is called for it even when it is null or empty.
        builder.putExtra(topicIdKey, topicId);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<TopicDetailsRsp> callback) {
        TopicDetailsTask requestTask = new TopicDetailsTask(this, callback);
        requestTask.subscribe();
    }

}
