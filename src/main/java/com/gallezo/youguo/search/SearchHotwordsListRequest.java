/*
 * Fetches the list of search hot words and passes the outcome to a RequestManager callback. The
 * constructor fixes the endpoint URL and builds an ApiRequest with no extras. load pairs this
 * object with the caller's callback in a task and subscribes it. The task makes the
 * getSearchHotwordsList call from the stored URL, params and extras, and wraps a callback in an
 * HttpSubscriber. That callback forwards each event to the caller after logging it under this
 * request's tag.
 */
package com.gallezo.youguo.search;

import android.content.Context;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchHotwordsListRsp;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * 搜索热词列表请求
 */
public class SearchHotwordsListRequest extends ResultLoader<SearchHotwordsListRsp> {

    String requestTag = "SearchHotwordsListRequest";

    final String url;
    /**
     * Built once in the constructor and reused by every load call. The task reads its params and
     * extras, and onSuccess passes it back to the caller.
     */
    ApiRequest request = null;

    private ApiCode requestType = ApiCode.SEARCH_HOTWORDS_LIST;

    public SearchHotwordsListRequest(){
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/search/words";
        this.request = buildRequest();
    }

    private ApiRequest buildRequest(){
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Nothing is added beyond the request type, so the extras the task sends contain no search
        // terms or paging values.
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<SearchHotwordsListRsp> callback) {

        // A new task is created per call, so the same request object can be loaded again to
        // refresh the list.
        SearchHotwordsListTask task = new SearchHotwordsListTask( this, callback );
        task.subscribe();
    }

    /**
     * 请求任务
     */
    class SearchHotwordsListTask extends HttpTransformer {
        final SearchHotwordsListRequest request;
        final RequestManager.RequestCallback<SearchHotwordsListRsp> callback;

        SearchHotwordsListTask(SearchHotwordsListRequest request, RequestManager.RequestCallback<SearchHotwordsListRsp> callback){
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            // this.request is the outer hot-words request, and its request field is the ApiRequest
            // built in the constructor.
            return service.getSearchHotwordsList(this.request.url, this.request.request.getParams(), this.request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler(){
            return new HttpSubscriber<ApiResult<SearchHotwordsListRsp>>(new SearchHotwordsListCallback(this));
        }

        /**
         * 请求回调
         */
        class SearchHotwordsListCallback implements HttpCallback<ApiResult<SearchHotwordsListRsp>> {
            final SearchHotwordsListTask task;
            SearchHotwordsListCallback(SearchHotwordsListTask task){
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<SearchHotwordsListRsp> result) {
                LogController.logInfoWithTag(request.requestTag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // Passes the stored ApiRequest together with the result. The false and null
                    // arguments are the same on every call.
                    task.callback.onSuccess(task.request.request, result, false, null);
                }

            }

            @Override
            public void onError(int httpCode, int code, String errorMessage) {
                LogController.logInfoWithTag(request.requestTag, "requestData() onError() message = " + errorMessage);
                if (task.callback != null) {
                    // The HTTP status, the result code and the message are forwarded unchanged,
                    // with null as the last argument, and only when a callback was supplied.
                    task.callback.onFailure(httpCode, code, errorMessage, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(request.requestTag, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }

            @Override
            public void onStart(){
                LogController.logInfoWithTag(request.requestTag, "requestData() onStart()");
                if(task.callback != null) {
                    task.callback.onStart();
                }
            }
        }
    }
}
