/*
 * Describes a parameterless fetch of hot topics from the v1 topic/hot path, which sits under a
 * different base path from the gateway requests. The constructor builds an ApiRequest with no
 * extras. load hands it to a new HotTopicTask.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.TopicHotTopicListRsp;

public class HotTopicListRequest extends ResultLoader<TopicHotTopicListRsp> {
    String tag = "BBSTopicHotTopicListRequest";
    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_TOPIC_HOT_TOPIC_LIST;
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/topic/hot";

    public HotTopicListRequest() {
        // type is set by its field initializer before this body runs.
        config = buildConfig();
    }

    private ApiRequest buildConfig() {
        // Adds no extras; the call carries only what the builder produces for this ApiCode.
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<TopicHotTopicListRsp> requestCallback) {
        new HotTopicTask(this, requestCallback).subscribe();
    }
}
