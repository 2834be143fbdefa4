/*
 * Fetches one page of post search results for a keyword and passes the outcome to a RequestManager
 * callback. The constructor fixes the endpoint URL and stores keyword, pageIndex and pageSize as
 * extras on an ApiRequest. load binds this object and the caller's callback into a task and
 * subscribes it. The task makes the searchThread call from the stored URL, params and extras, and
 * supplies an HttpSubscriber. That subscriber's callback relays each event to the caller and logs
 * it under this request's tag.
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
import com.gallezo.youguo.response.search.SearchThreadListRsp;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

/**
 * 搜索相关帖子列表请求
 */
public class SearchThreadListRequest extends ResultLoader<SearchThreadListRsp> {

    String requestTag = "SearchThreadListRequest";

    final String url;
    /**
     * Set by the constructor and never replaced, so every load of this object sends the same
     * keyword and page.
     */
    ApiRequest request = null;

    private ApiCode requestType = ApiCode.SEARCH_THREAD_LIST;

    private final String keywordKey = "keyword";
    private final String pageIndexKey ="pageIndex";
    private final String pageSizeKey = "pageSize";

    /**
     * Getting the next page takes a new instance with a different pageIndex, because the paging
     * values are fixed when the request is built.
     */
    public SearchThreadListRequest(String keyword, int pageIndex, int pageSize){
        this.url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/search/thread";
        this.request = buildRequest(keyword, pageIndex, pageSize);
    }

    private ApiRequest buildRequest(String keyword, int pageIndex, int pageSize){
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Each value becomes its own extra entry, under the key keyword, pageIndex or pageSize,
        // with no conversion or bounds check.
        builder.putExtra(keywordKey,keyword).putExtra(pageIndexKey,pageIndex).putExtra(pageSizeKey,pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<SearchThreadListRsp> callback) {

        // The task holds both this request and the callback, so the callback classes can reach
        // them after the call returns.
        SearchThreadListTask task = new SearchThreadListTask( this, callback );
        task.subscribe();
    }

    /**
     * 请求任务
     */
    class SearchThreadListTask extends HttpTransformer {
        final SearchThreadListRequest request;
        final RequestManager.RequestCallback<SearchThreadListRsp> callback;

        SearchThreadListTask(SearchThreadListRequest request, RequestManager.RequestCallback<SearchThreadListRsp> callback){
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService service) {
            // The URL, params and extras all come from this outer request, so the task carries no
            // request data of its own.
            return service.searchThread(this.request.url, this.request.request.getParams(), this.request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler(){
            return new HttpSubscriber<ApiResult<SearchThreadListRsp>>(new SearchThreadListCallback(this));
        }

        /**
         * 请求回调
         */
        class SearchThreadListCallback implements HttpCallback<ApiResult<SearchThreadListRsp>> {
            final SearchThreadListTask task;
            SearchThreadListCallback(SearchThreadListTask task){
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult<SearchThreadListRsp> result) {
                // Here request resolves to the task's field, which shadows the outer ApiRequest
                // field, so this reads the search request's tag.
                LogController.logInfoWithTag(request.requestTag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // When load was given a null callback, the result is logged but goes nowhere
                    // else.
                    task.callback.onSuccess(task.request.request, result, false, null);
                }

            }

            @Override
            public void onError(int httpCode, int code, String errorMessage) {
                LogController.logInfoWithTag(request.requestTag, "requestData() onError() message = " + errorMessage);
                if (task.callback != null) {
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
