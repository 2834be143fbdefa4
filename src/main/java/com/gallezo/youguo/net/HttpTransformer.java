/*
 * Base class for one Retrofit request. A subclass builds the Observable from the ApiService and
 * supplies the Subscriber that receives its results. subscribe() hands both to the OkHttpManager
 * singleton, which runs the call on an IO thread and delivers results on the main thread. The
 * class itself is the map step between them and passes each ApiResult through unchanged. The
 * static download helper forwards download events to the given callback only when that callback is
 * non-null.
 */
package com.gallezo.youguo.net;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.io.File;
import java.io.IOException;

import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.download.DownloadCallback;
import com.gallezo.youguo.net.okhttp.OkHttpManager;

public abstract class HttpTransformer<T> implements Func1<ApiResult<T>, ApiResult<T>> {

    public abstract Observable createCall(ApiService apiService);

    public abstract Subscriber getScheduler();

    public static void download(String url, String destFileDir, String destFileName, final DownloadCallback callback) {
        OkHttpManager.getInstance().download(url, destFileDir, destFileName, new DownloadCallback() {
            @Override
            public void onStart(String url, String s) {
                if (callback != null) {
                    callback.onStart(url, s);
                }
            }

            @Override
            public void onProgress(String url, long current, long total, boolean isFinished) {
                if (callback != null) {
                    callback.onProgress(url, current, total, isFinished);
                }
            }

            @Override
            public void onFinish(String url, File file) throws IOException {
                if (callback != null) {
                    callback.onFinish(url, file);
                }
            }
        });
    }
    /**
     * 开始请求,OkHttpClient实现
     */
    public void subscribe() {
        OkHttpManager.getInstance().subscribe(this);
    }

    @Override
    public ApiResult<T> call(ApiResult<T> tApiResult) {
        return tApiResult;
    }
}
