package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import i.g_2;
import i.n;

/**
 * Ties the topic-detail request to its callback, which may be null.
 */
class TopicDetailsTask extends HttpTransformer {
    final TopicDetailsRequest request;
    final RequestManager.RequestCallback callback;

    TopicDetailsTask(TopicDetailsRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public g_2 createCall(ApiService apiService) {
        return apiService.topicDetails(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public n getScheduler() {
        // Builds a new wrapper on each call, reading the request and callback through this task.
        return new HttpSubscriber<>(new TopicDetailsCallback(this));
    }
}
