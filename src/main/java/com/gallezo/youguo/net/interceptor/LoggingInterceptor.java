/*
 * An OkHttp interceptor that logs each request and its response when its level is BODY and passes
 * requests straight through when it is NONE. In BODY it logs the method, url and headers, times
 * the call, then logs the status code, elapsed milliseconds and up to 1 MiB of the body. setLevel
 * may be called from any thread, since the level is volatile and read once per request.
 */
package com.gallezo.youguo.net.interceptor;

import com.gallezo.youguo.util.LogController;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * 网络日志记录：BODY 级别记录请求行、请求头、响应码和响应体（经 LogController 输出）
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "YGHttpLog";
    /** body larger than this is not read into the log */
    private static final long MAX_LOG_BODY = 1024 * 1024;

    public enum Level {
        NONE, BODY
    }

    /**
     * Starts at NONE, so nothing is logged until setLevel(BODY) is called.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        LogController.logInfoWithTag(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // Converts nanoseconds to whole milliseconds by truncation, e.g. 250,400,000 ns gives 250
        // ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000;
        ResponseBody body = response.body();
        // peekBody leaves the body unread for the converter
        String bodyText = body != null && body.contentLength() <= MAX_LOG_BODY
                ? response.peekBody(MAX_LOG_BODY).string() : "";
        // bodyText is "" when there is no body or its declared length is over the limit. An
        // unknown length (-1) passes the check, and peekBody then copies at most MAX_LOG_BODY
        // bytes.
        LogController.logInfoWithTag(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)\n" + bodyText);
        return response;
    }
}
