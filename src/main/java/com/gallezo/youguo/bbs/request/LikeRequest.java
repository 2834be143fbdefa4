/*
 * Sends a like or an unlike for a thread or a comment. The constructor encodes the flag as "1" or
 * "0", the target kind through LikeableType, and the target id into an ApiRequest tagged BBS_LIKE.
 * load builds a LikeFetcher that posts this request to url with postBaseResult, and its
 * getScheduler attaches a LikeCallback through an HttpSubscriber. The callback logs every
 * lifecycle event under tag and relays it to the caller's RequestCallback if one is set. Results
 * arrive as a raw ApiResult with no typed body.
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

public class LikeRequest extends ResultLoader {

    String tag = "BBSLikeRequest";
    ApiRequest request = null;

    private final String flagKey = "flag";
    private final String likeableTypeKey = "likeableType";
    private final String likeableIdKey = "likeableId";
    private ApiCode requestType = ApiCode.BBS_LIKE;

    /**
     * Resolved at construction from HostManager's current host string, so a host change afterwards
     * does not affect this instance.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/behavior/like";

    public LikeRequest(boolean flag, LikeableType likeableType, String likeableId) {
        super();
        // Field initializers have already run here, so buildRequest sees requestType and the key
        // names.
        request = buildRequest(flag, likeableType, likeableId);
    }

    private ApiRequest buildRequest(boolean flag, LikeableType likeableType, String likeableId) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // true becomes "1" and false becomes "0"; for example, LikeRequest(true,
        // LikeableType.POST, id) yields flag="1" and likeableType="COMMENTS". A null likeableType
        // throws NullPointerException here, inside the constructor.
        builder.putExtra(flagKey, flag ? "1":"0").putExtra(likeableTypeKey, likeableType.getValue()).putExtra(likeableIdKey, likeableId);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback callback) {
        new LikeFetcher(this, callback).subscribe();
    }

    class LikeFetcher extends HttpTransformer {

        final LikeRequest request;
        final RequestManager.RequestCallback callback;

        LikeFetcher(LikeRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // Uses the shared postBaseResult call, which PostDeleteRequest also uses; only url and
            // the extras distinguish the like endpoint.
            return apiService.postBaseResult(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new LikeCallback(this));
        }

    }

    class LikeCallback implements HttpCallback<ApiResult> {

        final LikeFetcher fetcher;

        LikeCallback(LikeFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Returns the ApiRequest so the caller can match this result to the like it sent;
                // a null callback means the outcome is only logged.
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
                fetcher.callback.onFailure(code,httpCode, message, null);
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

    /**
     * Maps each likeable kind to the string sent as likeableType: THREAD sends "THREADS" and POST
     * sends "COMMENTS".
     */
    public enum LikeableType{
        THREAD("THREADS"),
        POST("COMMENTS");

        private String value;
        LikeableType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
