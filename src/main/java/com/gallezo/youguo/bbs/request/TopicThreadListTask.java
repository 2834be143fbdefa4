/*
 * Connects a TopicThreadListRequest to the network layer. createCall uses
 * ApiService.getTopicThreadList with the request's url, params and extras. getScheduler wraps a
 * new TopicThreadListCallback bound to this task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class TopicThreadListTask extends HttpTransformer {

    final TopicThreadListRequest request;
    /**
     * Raw type and may be null; TopicThreadListCallback checks it before each forward.
     */
    final RequestManager.RequestCallback callback;

    TopicThreadListTask(TopicThreadListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.getTopicThreadList(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new TopicThreadListCallback(this));
    }
}
