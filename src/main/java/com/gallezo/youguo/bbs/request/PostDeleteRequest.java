/*
 * Deletes a forum post by id. The constructor stores the id as the only extra of an ApiRequest
 * tagged BBS_POST_DELETE. load wraps this request and the caller's RequestCallback in a
 * PostDeleteFetcher; its createCall posts to url through postBaseResult, and its getScheduler
 * supplies an HttpSubscriber around a PostDeleteCallback. That callback logs onStart, onSuccess,
 * onError and onCompleted under tag and passes each one on to the RequestCallback when it is not
 * null.
 */
package com.gallezo.youguo.bbs.request;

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
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

public class PostDeleteRequest extends ResultLoader {

    String tag = "BBSPostDeleteRequest";
    ApiRequest request = null;

    private final String idKey = "id";
    private ApiCode requestType = ApiCode.BBS_POST_DELETE;

    /**
     * Computed when the instance is created, from the host HostManager reports at that moment.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/behavior/post/delete";

    public PostDeleteRequest(String id) {
        super();
        // By the time this line runs, the field initializers have set requestType and idKey, which
        // buildRequest needs.
        request = buildRequest(id);
    }

    private ApiRequest buildRequest(String id) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // The id goes in without any empty check, so the request is built whatever string is
        // passed.
        builder.putExtra(idKey, id);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback callback) {
        // The callback is raw because there is no typed response; success carries a plain
        // ApiResult.
        new PostDeleteFetcher(this, callback).subscribe();
    }

    class PostDeleteFetcher extends HttpTransformer {

        final PostDeleteRequest request;
        final RequestManager.RequestCallback callback;

        PostDeleteFetcher(PostDeleteRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // Posts through the same postBaseResult used by LikeRequest, so only url and the
            // single id extra make this a delete.
            return apiService.postBaseResult(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new PostDeleteCallback(this));
        }

    }

    class PostDeleteCallback implements HttpCallback<ApiResult> {

        final PostDeleteFetcher fetcher;

        PostDeleteCallback(PostDeleteFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Passes the original ApiRequest back with the result so the caller knows which
                // deletion finished.
                fetcher.callback.onSuccess(fetcher.request.request, result, false, null);
            }
        }

        @Override
        public void onCompleted() {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onCompleted()");
            if (fetcher.callback != null) {
                fetcher.callback.onCompleted();
            }
        }

        @Override
        public void onError(int code, int httpCode , String message) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onError() message = " + message);
            if (fetcher.callback != null) {
                // Forwards both the code and the HTTP status from HttpSubscriber unchanged, with
                // null as the last argument.
                fetcher.callback.onFailure(code, httpCode , message, null);
            }
        }

        @Override
        public void onStart() {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onStart()");
            if (fetcher.callback != null) {
                fetcher.callback.onStart();
            }
        }
    }
}
