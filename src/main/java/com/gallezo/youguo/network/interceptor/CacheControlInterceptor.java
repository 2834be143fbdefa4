/*
 * OkHttp interceptor that ensures every response it passes back carries a Cache-Control header;
 * responses that already have one are returned unchanged.
 */
package com.gallezo.youguo.network.interceptor;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (chain == null) {
            return null;
        }
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (TextUtils.isEmpty(response.header("Cache-Control"))) {
            String requestCacheControl = request.cacheControl().toString();
            if (TextUtils.isEmpty(requestCacheControl)) {
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "no-store")
                        .build();
            } else {
                return response.newBuilder()
                        .addHeader("Cache-Control", requestCacheControl)
                        .removeHeader("Pragma")
                        .build();
            }
        }
        return response;
    }
}
