/*
 * Callbacks through which WebChromeHandler and ForwardingWebViewClient report page events;
 * YGWebView implements them to relay most events to its PageListener.
 */
package com.gallezo.youguo.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebEventListener {
    void onCameraRequested(int requestCode, int resultCode);

    void onReceivedTitle(String title);

    void onLoadError(int errorCode, String description, String failingUrl);

    void onPageStarted();

    boolean shouldOverrideUrl(String url);

    void onPageFinished(String url);

    void onFileChooserOpen(Intent intent);

    void onProgressChanged(int newProgress);

    /**
     * WebResourceRequest exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean onOverrideRequest(WebView view, WebResourceRequest request);

    boolean onOverrideUrl(WebView view, String url);
}
