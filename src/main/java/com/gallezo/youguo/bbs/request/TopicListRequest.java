/*
 * Describes a parameterless fetch from the v1 topic/list path. The constructor builds an
 * ApiRequest with no extras. load gives this object to a new TopicListTask, which issues the call
 * and reports a TopicListRsp result.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.TopicListRsp;

public class TopicListRequest extends ResultLoader<TopicListRsp> {
    String tag = "BBSTopicListRequest";
    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_TOPIC_LIST;
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/topic/list";

    public TopicListRequest() {
        // type is already assigned by its field initializer here.
        config = buildConfig();
    }

    private ApiRequest buildConfig() {
        // Adds no extras, so no filter or paging is sent with the call.
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<TopicListRsp> requestCallback) {
        new TopicListTask(this, requestCallback).subscribe();
    }
}
