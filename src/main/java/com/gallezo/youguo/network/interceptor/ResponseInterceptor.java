package com.gallezo.youguo.network.interceptor;

import e.e0;
import e.w;

import java.io.IOException;

public class ResponseInterceptor implements w {
    private String tag = "YGResponseInterceptor";

    @Override
    public e0 a(a_2 chain) throws IOException {
        return null;
    }
}
