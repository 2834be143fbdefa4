/*
 * Connects a TopicListRequest to the network layer. createCall uses ApiService.getTopicList with
 * the request's url, params and extras. getScheduler wraps a new TopicListCallback bound to this
 * task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class TopicListTask extends HttpTransformer {

    final TopicListRequest request;
    /**
     * Raw type. It may be null, and TopicListCallback checks it before each forward.
     */
    final RequestManager.RequestCallback callback;

    TopicListTask(TopicListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.getTopicList(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new TopicListCallback(this));
    }
}
