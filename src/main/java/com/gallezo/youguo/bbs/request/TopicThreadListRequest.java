/*
 * Describes one page of threads under a topic, fetched from the thread/topic endpoint. The
 * constructor stores the topic id and paging values as extras on an ApiRequest. load hands this
 * object to a new TopicThreadListTask, which issues the call.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.TopicThreadListRsp;

public class TopicThreadListRequest extends ResultLoader<TopicThreadListRsp> {
    String tag = "BBSTopicThreadListRequest";
    ApiRequest config = null;
    private final String topicIdKey = "topicId";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    private ApiCode type = ApiCode.BBS_TOPIC_THREAD_LIST;
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/thread/topic";

    /**
     * A new page needs a new request object, because the paging values are fixed here.
     */
    public TopicThreadListRequest(String id, int pageIndex, int pageSize) {
        config = buildConfig(id, pageIndex, pageSize);
    }

    /**
     * No range checks are made, so zero or negative paging values are sent as given.
     */
    private ApiRequest buildConfig(String id, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // The paging values go in as ints, not strings. Example: ("7", 2, 20) sends topicId "7",
        // pageIndex 2 and pageSize 20.
        builder.putExtra(topicIdKey, id).putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<TopicThreadListRsp> requestCallback) {
        new TopicThreadListTask(this, requestCallback).subscribe();
    }
}
