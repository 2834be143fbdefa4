/*
 * Adds a forum thread to favorites or removes it. The constructor turns the boolean flag into "1"
 * or "0" and stores it with the collectible kind and thread id. load subscribes a FavoriteTask,
 * which posts that request with postBaseResult. The task wraps a FavoriteCallback in an
 * HttpSubscriber, so each event is logged under the owner's tag and then forwarded to the caller.
 * The same class serves both directions, and only the flag value tells them apart.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsThreadFavoriteRequest extends ResultLoader {
    /**
     * Keys under which buildRequest stores the flag, collectible kind and collectible id.
     */
    private final String flagKey = "flag";
    private final String collectibleTypeKey = "collectibleType";
    private final String collectibleIdKey = "collectibleId";
    String tag = "BBSThreadFavoriteRequest";
    ApiRequest request = null;
    /**
     * The ApiCode for this request. The constructor's FavoriteType parameter is also named type,
     * so buildRequest must use this.type to reach this field.
     */
    private ApiCode type = ApiCode.BBS_THREAD_FAVORITE;
    final String favoriteUrl;

    /**
     * Kind of item being favorited; getValue is sent as collectibleType, so THREAD sends THREADS.
     */
    public enum FavoriteType {
        THREAD("THREADS");

        FavoriteType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        private String value;
    }

    /**
     * type must not be null, because buildRequest calls getValue on it during construction.
     */
    public BbsThreadFavoriteRequest(boolean flag, FavoriteType type, String threadId) {
        favoriteUrl = HostManager.Companion.getApiHostString() + "";
        request = buildRequest(flag, type, threadId);
    }

    private ApiRequest buildRequest(boolean flag, FavoriteType type, String threadId) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(this.type);
        // The flag is sent as a string, not a boolean: true sends "1" and false sends "0".
        builder.putExtra(flagKey, flag ? "1" : "0").putExtra(collectibleTypeKey, type.getValue())
                .putExtra(collectibleIdKey, threadId);

        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback requestCallback) {
        // Each load sends the same flag again, so calling it twice repeats the add or the remove;
        // mContext is not used.
        new FavoriteTask(this, requestCallback).subscribe();
    }

    static class FavoriteTask extends HttpTransformer {
        final BbsThreadFavoriteRequest owner;
        final RequestManager.RequestCallback callback;

        FavoriteTask(BbsThreadFavoriteRequest request, RequestManager.RequestCallback callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // Posts the extras through the shared postBaseResult method, so the result is the
            // plain ApiResult.
            return apiService.postBaseResult(owner.favoriteUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult>(new FavoriteCallback(this));
        }

        static class FavoriteCallback implements HttpCallback<ApiResult> {
            final FavoriteTask task;

            FavoriteCallback(FavoriteTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(ApiResult result) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                if (task.callback != null) {
                    // Forwards the plain result and the owner's request; the caller has to
                    // remember which flag it sent.
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    // On failure the caller gets only the codes and message.
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }
        }
    }
}
