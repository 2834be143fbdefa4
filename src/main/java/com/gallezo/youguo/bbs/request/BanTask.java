/*
 * Connects a BanRequest to the network layer. createCall posts the request's url, params and
 * extras through postBaseResult. getScheduler wraps a new BanCallback bound to this task, so the
 * results reach the caller.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

class BanTask extends HttpTransformer {

    final BanRequest request;
    /**
     * May be null; BanCallback checks it before every forward.
     */
    final RequestManager.RequestCallback callback;

    BanTask(BanRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public rx.Observable createCall(ApiService service) {
        return service.postBaseResult(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public rx.Subscriber getScheduler() {
        return new HttpSubscriber<>(new BanCallback(this));
    }
}
