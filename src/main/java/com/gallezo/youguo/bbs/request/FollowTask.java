package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;

/**
 * Performs one network call for a FollowRequest, using the url and config fixed when the request
 * was built.
 */
class FollowTask extends HttpTransformer {

    final FollowRequest request;
    final RequestManager.RequestCallback callback;

    FollowTask(FollowRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public i.g_2 createCall(ApiService service) {
        return service.requestFollow(request.url, request.config.getParams(), request.config.getExtras());
    }

    @Override
    public i.n getScheduler() {
        // Network events from this call are handled by FollowCallback.
        return new HttpSubscriber<>(new FollowCallback(this));
    }
}
