/*
 * Implements OkHttp's Interceptor; its intercept returns null and never calls proceed on the
 * chain.
 */
package com.gallezo.youguo.network.interceptor;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class ResponseInterceptor implements Interceptor {
    private String tag = "YGResponseInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }
}
