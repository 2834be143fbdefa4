/*
 * Connects a ChannelListRequest to the network layer. createCall uses ApiService.getChannelList
 * with the request's url, params and extras. getScheduler wraps a new ChannelListCallback bound to
 * this task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class ChannelListTask extends HttpTransformer {

    final ChannelListRequest request;
    /**
     * Raw type. It may be null, and ChannelListCallback checks it before each forward.
     */
    final RequestManager.RequestCallback callback;

    ChannelListTask(ChannelListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.getChannelList(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new ChannelListCallback(this));
    }
}
