/*
 * Loads the list of topics followed on the forum. buildRequest sets only the
 * BBS_USER_FOLLOW_TOPIC_LIST code and adds no extras, so every instance sends the same request to
 * url. load builds a FollowTopicListFetcher, which calls getUserFollowTopicList and subscribes a
 * FollowTopicListCallback through an HttpSubscriber. The callback logs each event under tag and
 * forwards it to the caller's RequestCallback if one is present.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.UserFollowTopicListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

public class UserFollowTopicListRequest extends ResultLoader<UserFollowTopicListRsp> {

    String tag = "BBSUserFollowTopicListRequest";

    ApiRequest request = null;

    private ApiCode requestType = ApiCode.BBS_USER_FOLLOW_TOPIC_LIST;
    /**
     * Read from HostManager when the object is constructed, so the host is fixed for the lifetime
     * of this instance.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/follow/topic/list";

    /**
     * Takes no paging or user arguments, unlike the other list requests here, so the whole list is
     * asked for in one call.
     */
    public UserFollowTopicListRequest() {
        super();
        request = buildRequest();
    }

    private ApiRequest buildRequest() {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // Builds with no extras; createCall still passes getExtras and getParams from this request
        // to the service.
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<UserFollowTopicListRsp> callback) {
        // Every load makes a new fetcher and callback but reuses the ApiRequest built in the
        // constructor.
        new FollowTopicListFetcher(this, callback).subscribe();
    }

    class FollowTopicListFetcher extends HttpTransformer {

        final UserFollowTopicListRequest request;
        final RequestManager.RequestCallback callback;

        FollowTopicListFetcher(UserFollowTopicListRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // The service method chosen here decides how the response is parsed into
            // UserFollowTopicListRsp for the typed callback below.
            return apiService.getUserFollowTopicList(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new FollowTopicListCallback(this));
        }

    }

    class FollowTopicListCallback implements HttpCallback<ApiResult<UserFollowTopicListRsp>> {

        final FollowTopicListFetcher fetcher;

        FollowTopicListCallback(FollowTopicListFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult<UserFollowTopicListRsp> result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Returns the request alongside the result so the caller can match it; without a
                // callback the result is only logged.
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
                // The code and the HTTP status are relayed unchanged, letting the caller tell them
                // apart.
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
}
