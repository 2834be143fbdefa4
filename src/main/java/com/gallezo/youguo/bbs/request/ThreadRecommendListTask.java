/*
 * Holds one ThreadRecommendListRequest and the caller's callback for the HttpTransformer base,
 * which provides subscribe. createCall feeds the request's url, params and extras to the
 * ApiService recommend-list method. Each call to getScheduler wraps a fresh
 * ThreadRecommendListCallback, bound to this task, in an HttpSubscriber.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class ThreadRecommendListTask extends HttpTransformer {
    final ThreadRecommendListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadRecommendListTask(ThreadRecommendListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getThreadRecommendList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new ThreadRecommendListCallback(this));
    }
}
