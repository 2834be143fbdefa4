package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import i.g_2;
import i.n;

/**
 * Ties the related-thread request to its callback, which may be null.
 */
class ThreadRecommendSendResultListTask extends HttpTransformer {
    final ThreadRecommendSendResultListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadRecommendSendResultListTask(ThreadRecommendSendResultListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public g_2 createCall(ApiService apiService) {
        // The map contents depend on whether an id was given, since buildParams skips an empty id.
        return apiService.threadRecommendSendResultList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public n getScheduler() {
        return new HttpSubscriber<>(new ThreadRecommendSendResultListCallback(this));
    }
}
