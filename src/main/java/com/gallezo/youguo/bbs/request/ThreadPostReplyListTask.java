/*
 * Pairs one ThreadPostReplyListRequest with the caller's callback for HttpTransformer, from which
 * subscribe is inherited. createCall maps the request's url, params and extras onto the ApiService
 * reply-list call. getScheduler builds a new HttpSubscriber around a ThreadPostReplyListCallback,
 * which reaches the request and callback through this task.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class ThreadPostReplyListTask extends HttpTransformer {
    final ThreadPostReplyListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadPostReplyListTask(ThreadPostReplyListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getThreadPostReplyList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new ThreadPostReplyListCallback(this));
    }
}
