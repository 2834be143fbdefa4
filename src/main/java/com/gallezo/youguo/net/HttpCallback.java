package com.gallezo.youguo.net;

public interface HttpCallback<T> {

    void onStart();

    void onCompleted2();

    /**
     * http请求成功
     *
     * @param response
     */
    void onSuccess(T response);

    void onError2(int errorType, int errorCode, String errorMsg);
}
