/*
 * Binds one ThreadPostListRequest and the caller's callback for the HttpTransformer that subscribe
 * comes from. createCall turns the request's url, params and extras into the ApiService call.
 * getScheduler gives a subscriber wrapping a ThreadPostListCallback that reads this task's two
 * fields.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class ThreadPostListTask extends HttpTransformer {
    final ThreadPostListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadPostListTask(ThreadPostListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getThreadPostList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new ThreadPostListCallback(this));
    }
}
