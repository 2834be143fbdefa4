package com.gallezo.youguo.network.interceptor;

import android.text.TextUtils;

import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.Md5Utils;

import e.c0;
import e.d0;
import e.e0;
import e.v;
import e.w;
import e.x;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class SignInterceptor implements w {
    private String tag = "YGRequestInterceptor";

    private static final String timestampHeader = "x-yg-t";
    private static final String signHeader = "x-yg-s";

    private void addSignHeader(HashMap<String , Object> paramsMap) throws JSONException {
        LogController.logInfoWithTag(tag, "autoAddSignHeader() paramsMap = " + paramsMap);
        long reqMillis = System.currentTimeMillis();
        NetConstants.getHeaders().put(timestampHeader, reqMillis + "");
        if (paramsMap != null && !paramsMap.isEmpty()) {
            TreeMap<String, Object> treeMap = new TreeMap<>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    // 降序排序
                    return obj2.compareTo(obj1);
                }
            });
            treeMap.clear();
            treeMap.put(timestampHeader, reqMillis);
            treeMap.putAll(paramsMap);

            Iterator<String> iterator = treeMap.keySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (treeMap.get(key) != null) {
                    stringBuilder.append(treeMap.get(key));
                }
            }
            stringBuilder.append(String.valueOf(CommonUtils.getDayOfMonth(reqMillis) >> 1));
            NetConstants.getHeaders().put(signHeader, Md5Utils.md5(stringBuilder.toString()));
        }
    }

    @Override
    public e0 a(a_2 chain) throws IOException {
        c0 request = chain.S();
        d0 oldBody = request.a();
        boolean isPostOrPut = oldBody != null;
        x requestMediaType = (isPostOrPut ? oldBody.b() : null);
        // form bodies are forwarded as they are; other bodies are rebuilt from the buffered bytes
        d0 newBody = oldBody;
        LogController.logInfoWithTag(tag, "intercept() hasRequestBody = " + isPostOrPut + ", requestContentType = " + requestMediaType);
        if (isPostOrPut) {
            f.c_2 oldBuffer = new f.c_2();
            oldBody.h(oldBuffer);
            if (requestMediaType != null && requestMediaType.toString().toLowerCase().contains("application/x-www-form-urlencoded")) {
                String formJsonStr = oldBuffer.m0(Charset.forName("UTF-8"));
                if (!TextUtils.isEmpty(formJsonStr)) {
                    try {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        String fieldArray[] = formJsonStr.split("&");
                        if (fieldArray != null && fieldArray.length > 0) {
                            for (int i = 0; i < fieldArray.length; ++i) {
                                String field = fieldArray[i];
                                if (field.contains("=")) {
                                    paramsMap.put(field.split("=")[0], URLDecoder.decode(field.split("=")[1], "UTF-8"));
                                }
                            }
                        }
                        addSignHeader(paramsMap);
                    } catch (Exception e) {
                        LogController.errorWithTag(tag, "intercept() " + e.getMessage());
                    }
                }
            } else {
                newBody = d0.f(requestMediaType, oldBuffer.w());
            }
        }
        if (!TextUtils.isEmpty(request.g()) && request.g().equalsIgnoreCase("GET")) {
            v oldHeaders = request.k();
            if (oldHeaders != null) {
                HashMap<String, Object> paramsMap = new HashMap<>();
                for (int j = 0; j < oldHeaders.L(); ++j) {
                    paramsMap.put(oldHeaders.H(j), oldHeaders.J(j));
                }
                try {
                    addSignHeader(paramsMap);
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "intercept() " + e.getMessage());
                }
            }
        }

        c0.a_2 requestBuilder = request.h();
        Map<String, String> headers = NetConstants.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                requestBuilder.a(headerEntry.getKey(), headerEntry.getValue());
            }
        }

        if (requestMediaType != null) {
            requestBuilder.j(request.g(), newBody);
        }

        return chain.g(requestBuilder.b());
    }
}
