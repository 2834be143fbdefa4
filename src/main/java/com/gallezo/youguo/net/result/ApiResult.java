/*
 * Holds one decoded API response: a status code, a typed payload, a time value, a message and an
 * optional redirect target, each set through a plain setter and read through a getter. It
 * implements Serializable, so serializing a result also needs the payload object in data to be
 * serializable at runtime.
 */
package com.gallezo.youguo.net.result;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 接口返回结果
 */
public class ApiResult<T> implements Serializable {

    private int code;
    private T data;
    private long time;
    private String message;
    private String redirect;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getRedirect() {
        return redirect;
    }

    public boolean isHttpRedirect() {
        boolean isRedirect = false;
        try {
            String protocol = getRedirect();
            if (!TextUtils.isEmpty(protocol)) {
                Uri uri = Uri.parse(protocol);
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme) && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("wak"))) {
                    isRedirect = true;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return isRedirect;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", date=" + time +
                ", redirect='" + redirect + '\'' +
                '}';
    }
}
