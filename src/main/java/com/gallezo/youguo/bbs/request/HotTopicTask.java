/*
 * Connects a HotTopicListRequest to the network layer. createCall uses ApiService.getHotTopicList
 * with the request's url, params and extras. getScheduler wraps a new HotTopicCallback bound to
 * this task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class HotTopicTask extends HttpTransformer {

    final HotTopicListRequest request;
    /**
     * Raw type and may be null; HotTopicCallback checks before forwarding.
     */
    final RequestManager.RequestCallback callback;

    HotTopicTask(HotTopicListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.getHotTopicList(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new HotTopicCallback(this));
    }
}
