/*
 * Holds one ThreadSaleListRequest and the caller's callback for HttpTransformer, which supplies
 * subscribe. createCall passes the request's url, params and extras to the ApiService sale-list
 * method. getScheduler wraps a new ThreadSaleListCallback bound to this task in an HttpSubscriber.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class ThreadSaleListTask extends HttpTransformer {
    final ThreadSaleListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadSaleListTask(ThreadSaleListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getThreadSaleList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new ThreadSaleListCallback(this));
    }
}
