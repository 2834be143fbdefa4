/*
 * Fetches one page of threads for a forum group. The constructor packs groupId, pageIndex and
 * pageSize into an ApiRequest tagged BBS_GROUP_THREAD_LIST. load then creates a
 * GroupThreadListFetcher: its createCall issues getGroupThreadList against url with that request's
 * params and extras, and its getScheduler wraps a GroupThreadListCallback in an HttpSubscriber.
 * The callback logs each start, success, error and completion under tag and forwards it to the
 * caller's RequestCallback when one was given.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.GroupThreadListRsp;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.LogController;
import rx.Observable;
import rx.Subscriber;

public class GroupThreadListRequest extends ResultLoader<GroupThreadListRsp> {

    String tag = "BBSGroupThreadListRequest";
    ApiRequest request = null;

    private final String groupIdKey = "groupId";
    private final String pageIndexKey = "pageIndex";
    private final String pageSizeKey = "pageSize";
    private ApiCode requestType = ApiCode.BBS_GROUP_THREAD_LIST;

    /**
     * Computed once per instance from the host string HostManager returns when the request is
     * constructed, so a later host change does not reach a request that is already built.
     */
    final String url = HostManager.Companion.getApiHostString()+"/yg-api-gateway/api/yg-api/api/thread/group";

    public GroupThreadListRequest(String groupId, int pageIndex, int pageSize) {
        super();
        // Runs after the field initializers, so requestType and the key fields are already set
        // when buildRequest reads them.
        request = buildRequest(groupId, pageIndex, pageSize);
    }

    private ApiRequest buildRequest(String groupId, int pageIndex, int pageSize) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(requestType);
        // groupId is stored as given, with no empty check, unlike the uid handling in the user
        // list requests; pageIndex and pageSize go in as ints, e.g. pageIndex 1 and pageSize 20.
        builder.putExtra(groupIdKey, groupId).putExtra(pageIndexKey, pageIndex).putExtra(pageSizeKey, pageSize);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<GroupThreadListRsp> callback) {
        // Each call builds a fresh fetcher and callback pair around the same ApiRequest built in
        // the constructor.
        new GroupThreadListFetcher(this, callback).subscribe();
    }

    class GroupThreadListFetcher extends HttpTransformer {

        final GroupThreadListRequest request;
        final RequestManager.RequestCallback callback;

        GroupThreadListFetcher(GroupThreadListRequest request, RequestManager.RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Observable createCall( ApiService apiService) {
            // Reads url and the ApiRequest from the request object handed to the fetcher, so the
            // call always matches the parameters that request was constructed with.
            return apiService.getGroupThreadList(request.url, request.request.getParams(), request.request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new GroupThreadListCallback(this));
        }

    }

    class GroupThreadListCallback implements HttpCallback<ApiResult<GroupThreadListRsp>> {

        final GroupThreadListFetcher fetcher;

        GroupThreadListCallback(GroupThreadListFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onSuccess( ApiResult<GroupThreadListRsp> result) {
            LogController.logInfoWithTag(fetcher.request.tag, "requestData() onSuccess() result = "+result);
            if (fetcher.callback != null) {
                // Hands back the original ApiRequest together with the result, so the caller can
                // tell which request the response belongs to; with a null callback, events are
                // only logged.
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
                // The code and the HTTP status from HttpSubscriber are passed through unchanged as
                // separate values.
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
