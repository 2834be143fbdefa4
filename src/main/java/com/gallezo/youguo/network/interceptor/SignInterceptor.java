/*
 * Adds the shared request headers plus a millisecond timestamp header and, when parameters exist,
 * an MD5 sign header. URL-encoded form bodies are parsed, and GET query strings are read, into a
 * parameter map that is handed to addSignHeader together with the request's own header map.
 * Requests with other body types or methods get only the shared headers. Any body is read into a
 * buffer first, and non-form bodies are recreated from those bytes before the rebuilt request
 * proceeds.
 */
package com.gallezo.youguo.network.interceptor;

import android.text.TextUtils;

import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.Md5Utils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class SignInterceptor implements Interceptor {
    private String tag = "YGRequestInterceptor";

    private static final String timestampHeader = "x-yg-t";
    private static final String signHeader = "x-yg-s";

    /**
     * The timestamp header is always written, but the sign only when params exist. Values are
     * concatenated in descending key order, with the timestamp included under its header name and
     * null values skipped, then half the day of the month is appended and the string hashed.
     * Example: {a=1, b=2} at 1700000000000 orders keys x-yg-t, b, a, giving "170000000000021"; a
     * day of 15 appends "7".
     */
    private void addSignHeader(HashMap<String , Object> paramsMap, Map<String, String> headers) throws JSONException {
        LogController.logInfoWithTag(tag, "autoAddSignHeader() paramsMap = " + paramsMap);
        long reqMillis = System.currentTimeMillis();
        headers.put(timestampHeader, reqMillis + "");
        if (paramsMap != null && !paramsMap.isEmpty()) {
            TreeMap<String, Object> treeMap = new TreeMap<>(new Comparator<String>() {
                public int compare(String obj1, String obj2) {
                    // 降序排序
                    return obj2.compareTo(obj1);
                }
            });
            treeMap.clear();
            treeMap.put(timestampHeader, reqMillis);
            // Added after the timestamp, so a parameter named x-yg-t replaces the timestamp value
            // in the signed string, though not in the header.
            treeMap.putAll(paramsMap);

            Iterator<String> iterator = treeMap.keySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (treeMap.get(key) != null) {
                    stringBuilder.append(treeMap.get(key));
                }
            }
            // Integer halving, so days 30 and 31 both contribute "15".
            stringBuilder.append(String.valueOf(CommonUtils.getDayOfMonth(reqMillis) >> 1));
            headers.put(signHeader, Md5Utils.getStringMd5(stringBuilder.toString()));
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Each request signs its own copy of the common headers, so concurrent requests keep their own timestamp and sign.
        Map<String, String> headers = new HashMap<>(NetConstants.getHeaders());
        RequestBody oldBody = request.body();
        // True whenever the request has a body, whatever the HTTP method.
        boolean isPostOrPut = oldBody != null;
        MediaType requestMediaType = (isPostOrPut ? oldBody.contentType() : null);
        // form bodies are forwarded as they are; other bodies are rebuilt from the buffered bytes
        RequestBody newBody = oldBody;
        LogController.logInfoWithTag(tag, "intercept() hasRequestBody = " + isPostOrPut + ", requestContentType = " + requestMediaType);
        if (isPostOrPut) {
            okio.Buffer oldBuffer = new okio.Buffer();
            // Reading the body into a buffer consumes it; non-form bodies are therefore recreated
            // from the buffered bytes below.
            oldBody.writeTo(oldBuffer);
            if (requestMediaType != null && requestMediaType.toString().toLowerCase().contains("application/x-www-form-urlencoded")) {
                String formJsonStr = oldBuffer.readString(Charset.forName("UTF-8"));
                if (!TextUtils.isEmpty(formJsonStr)) {
                    try {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        // Fields without "=" are skipped. Only the first "=" splits, so "q=a=b"
                        // maps q to "a=b". Values are URL-decoded but keys are not, and a repeated
                        // name keeps its last value.
                        String fieldArray[] = formJsonStr.split("&");
                        if (fieldArray != null && fieldArray.length > 0) {
                            for (int i = 0; i < fieldArray.length; ++i) {
                                String field = fieldArray[i];
                                if (field.contains("=")) {
                                    paramsMap.put(field.split("=", 2)[0], URLDecoder.decode(field.split("=", 2)[1], "UTF-8"));
                                }
                            }
                        }
                        addSignHeader(paramsMap, headers);
                    } catch (Exception e) {
                        LogController.errorWithTag(tag, "intercept() " + e.getMessage());
                    }
                }
            } else {
                newBody = RequestBody.create(requestMediaType, oldBuffer.readByteArray());
            }
        }
        // HttpUrl already decodes query values. Because of the HashMap, a name repeated in the
        // query keeps only its last value for signing.
        if (!TextUtils.isEmpty(request.method()) && request.method().equalsIgnoreCase("GET")) {
            HttpUrl oldHeaders = request.url();
            if (oldHeaders != null) {
                HashMap<String, Object> paramsMap = new HashMap<>();
                for (int j = 0; j < oldHeaders.querySize(); ++j) {
                    paramsMap.put(oldHeaders.queryParameterName(j), oldHeaders.queryParameterValue(j));
                }
                try {
                    addSignHeader(paramsMap, headers);
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "intercept() " + e.getMessage());
                }
            }
        }

        Request.Builder requestBuilder = request.newBuilder();
        // addHeader appends, so a header already on the request stays alongside the added value
        // instead of being replaced.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
        }

        if (requestMediaType != null) {
            requestBuilder.method(request.method(), newBody);
        }

        return chain.proceed(requestBuilder.build());
    }
}
