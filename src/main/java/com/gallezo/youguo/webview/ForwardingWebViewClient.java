/*
 * Logs each WebView callback it overrides and passes page start, page finish, load errors,
 * certificate errors and URL-override decisions on to a WebEventListener given at construction.
 * Callbacks that are not forwarded log and then fall back to the default WebViewClient behavior.
 * The listener is held in a single field and may be null. Each forwarding path checks it first, so
 * a null listener leaves only logging and default handling.
 */
package com.gallezo.youguo.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <p>功能说明：WebView事件处理
 */
public class ForwardingWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "YGWebViewClient";

    /**
     * Receiver of forwarded events. Null is accepted and turns off forwarding without affecting
     * logging.
     */
    private WebEventListener callback = null;

    public ForwardingWebViewClient(WebEventListener callback) {
        this.callback = callback;
    }


    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Log.i(LOG_TAG, "doUpdateVisitedHistory() url = " + url + ", isReload = " + isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.i(LOG_TAG, "onFormResubmission() dontResend = " + dontResend + ", resend = " + resend);
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i(LOG_TAG, "onLoadResource() url = " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(LOG_TAG, "onPageFinished() url = " + url);
        super.onPageFinished(view, url);
        // The listener is told only after the default handling has run, and it receives just the
        // URL, not the WebView.
        if (this.callback != null) {
            this.callback.onPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(LOG_TAG, "onPageStarted url = " + url + ",favicon = " + favicon);
        super.onPageStarted(view, url, favicon);
        // No URL or favicon is passed on; the listener only learns that some page load began.
        if (this.callback != null) {
            this.callback.onPageStarted();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        Log.i(LOG_TAG, "onReceivedClientCertRequest() request = " + (request != null ? request.toString() : "is null"));
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.i(LOG_TAG, "onReceivedError() errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
        // Unlike most overrides here, super is not called. The error reaches the listener alone,
        // with the raw code, description and failing URL.
        if (this.callback != null) {
            this.callback.onLoadError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Log.i(LOG_TAG, "onReceivedHttpAuthRequest() host = " + host + ", realm = " + realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Log.i(LOG_TAG, "onReceivedLoginRequest() realm = " + realm + ", account = " + account + ", args = " + args);
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.i(LOG_TAG, "onReceivedSslError() error = " + error);
        if (this.callback != null) {
            // Certificate failures use the same onLoadError path as network errors, with the
            // primary SslError code in the errorCode slot. A listener must tell the two kinds
            // apart by the values it receives, not by which method is called.
            this.callback.onLoadError(error.getPrimaryError(), error.toString(), error.getUrl());
        }
        // do not load pages whose certificate failed validation
        handler.cancel();
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Log.i(LOG_TAG, "onScaleChanged() oldScale = " + oldScale + ", newScale = " + newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Overload taking a WebResourceRequest, for Lollipop and later. It only logs the URL and
     * returns the default response, which is null in WebViewClient, so the WebView fetches the
     * resource itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.i(LOG_TAG, "shouldInterceptRequest() request = " + (request != null ? request.getUrl() : "is null "));
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Log.i(LOG_TAG, "shouldOverrideKeyEvent() event = " + (event != null ? event.getAction() : "is null"));
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(LOG_TAG, "shouldOverrideUrlLoading() url = " + url);
        // When a listener exists, its answer decides alone: true keeps the WebView from loading
        // the URL, and false lets it load. The default is consulted only when there is no
        // listener.
        if (this.callback != null) {
            return this.callback.shouldOverrideUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * String-based overload. It logs the URL and returns the default response unchanged.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.i(LOG_TAG, "shouldInterceptRequest() url = " + url);
        return super.shouldInterceptRequest(view, url);
    }
}
