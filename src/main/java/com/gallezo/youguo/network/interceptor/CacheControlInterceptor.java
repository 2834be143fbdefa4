package com.gallezo.youguo.network.interceptor;

import android.text.TextUtils;

import e.c0;
import e.e0;
import e.w;

import java.io.IOException;

public class CacheControlInterceptor implements w {
    @Override
    public e0 a(a_2 chain) throws IOException {
        if (chain == null) {
            return null;
        }
        c0 request = chain.S();
        e0 response = chain.g(request);
        if (TextUtils.isEmpty(response.Y("Cache-Control"))) {
            String requestCacheControl = request.b().toString();
            if (TextUtils.isEmpty(requestCacheControl)) {
                return response.v0()
                        .p("Pragma")
                        .p("Cache-Control")
                        .i("Cache-Control", "no-store")
                        .c();
            } else {
                return response.v0()
                        .a("Cache-Control", requestCacheControl)
                        .p("Pragma")
                        .c();
            }
        }
        return response;
    }
}
