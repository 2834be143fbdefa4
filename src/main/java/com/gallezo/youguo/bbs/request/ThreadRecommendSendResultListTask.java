/*
 * Binds one ThreadRecommendSendResultListRequest and the caller's callback for HttpTransformer,
 * whose subscribe starts the work. createCall hands the request's url, params and extras to the
 * ApiService related-list call. getScheduler makes a new HttpSubscriber around a
 * ThreadRecommendSendResultListCallback that reads this task's request and callback fields.
 */
package com.gallezo.youguo.bbs.request;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import rx.Observable;
import rx.Subscriber;

class ThreadRecommendSendResultListTask extends HttpTransformer {
    final ThreadRecommendSendResultListRequest request;
    final RequestManager.RequestCallback callback;

    ThreadRecommendSendResultListTask(ThreadRecommendSendResultListRequest request, RequestManager.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public Observable createCall(ApiService apiService) {
        return apiService.getThreadRecommendSendResultList(request.url, request.params.getParams(), request.params.getExtras());
    }

    @Override
    public Subscriber getScheduler() {
        return new HttpSubscriber<>(new ThreadRecommendSendResultListCallback(this));
    }
}
