/*
 * Pairs one TopicDetailsRequest with the caller's callback for HttpTransformer, which supplies
 * subscribe. createCall passes the request's url, params and extras to the ApiService
 * topic-details method. getScheduler wraps a fresh TopicDetailsCallback tied to this task in an
 * HttpSubscriber.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class TopicDetailsTask extends HttpTransformer {
    final TopicDetailsRequest request;
    final RequestManager.RequestCallback callback;

    TopicDetailsTask(TopicDetailsRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getTopicDetails(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new TopicDetailsCallback(this));
    }
}
