/*
 * Connects a FollowRequest to the network layer. createCall posts the request's url, params and
 * extras through postBaseResult. getScheduler wraps a new FollowCallback bound to this task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class FollowTask extends HttpTransformer {

    final FollowRequest request;
    /**
     * May be null; FollowCallback guards every forward against that.
     */
    final RequestManager.RequestCallback callback;

    FollowTask(FollowRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.postBaseResult(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new FollowCallback(this));
    }
}
