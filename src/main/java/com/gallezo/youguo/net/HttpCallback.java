/*
 * Callback for one HTTP request, told when it starts, succeeds with the parsed response, fails
 * with an error type, code and message, and completes.
 */
package com.gallezo.youguo.net;

public interface HttpCallback<T> {

    void onStart();

    void onCompleted();

    /**
     * http请求成功
     *
     * @param response
     */
    void onSuccess(T response);

    void onError(int errorType, int errorCode, String errorMsg);
}
