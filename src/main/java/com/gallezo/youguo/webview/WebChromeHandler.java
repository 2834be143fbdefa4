/*
 * A WebChromeClient that logs page callbacks, forwards progress and titles to a WebEventListener,
 * and brokers file selection. A chooser request stores the page's callback, either
 * filePathCallback for onShowFileChooser or uploadCallback for the openFileChooser variants, then
 * asks the listener to open a document picker or the camera. The host must later call
 * finishFileChooser with a Uri or cancelFileChooser, which deliver the value and clear the stored
 * callback. New-window requests made by a user gesture are redirected into the same view, and
 * prompts whose message starts with a fixed prefix are confirmed silently.
 */
package com.gallezo.youguo.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallezo.youguo.util.LogController;

public class WebChromeHandler extends WebChromeClient {

    private static final String TAG = "YGWebChromeClient";
    private WebEventListener listener;
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadCallback;

    public WebChromeHandler(WebEventListener listener) {
        this.listener = listener;
    }

    /**
     * With a null listener nothing is launched, and the stored callback stays pending until
     * finishFileChooser or cancelFileChooser is called.
     */
    private void launchFileChooser(String acceptType) {
        Log.i(TAG, "onFileChooserOpen() acceptType = " + acceptType);

        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*";
        }

        if (listener != null) {
            if (acceptType.contains("wikcamera")) {
                Intent intent = null;
                String[] types = acceptType.split(",");
                String target = "";
                for (String type : types) {
                    if (type.contains("wikcamera")) {
                        target = type;
                        break;
                    }
                }
                if (TextUtils.isEmpty(target)) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    listener.onFileChooserOpen(intent);
                } else {
                    int cameraId = target.split("_").length;
                    listener.onCameraRequested(0, 0);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(acceptType);
                listener.onFileChooserOpen(intent);
            }
        }
    }

    /**
     * Every pending callback receives null and is cleared, so the page learns that no file was
     * chosen.
     */
    public void cancelFileChooser() {
        LogController.logInfoWithTag(TAG, "onChooserCancel() ");
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Only one callback is answered per call, with filePathCallback preferred and given a
     * one-element array; if both were pending, uploadCallback remains set.
     */
    public void finishFileChooser(Uri result) {
        LogController.logInfoWithTag(TAG, "onChooserFinish() uri = " + result);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{result});
            filePathCallback = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }

    @Override
    public void onCloseWindow(WebView view) {
        Log.i(TAG, "onCloseWindow()");
        super.onCloseWindow(view);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.i(TAG, "onConsoleMessage() message = " + message + ", lineNumber = " + lineNumber + ", sourceID = " + sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.i(TAG, "onCreateWindow() isDialog = " + isDialog + ", isUserGesture = " + isUserGesture + ", resultMsg = " + resultMsg);

        // 拦截
        if (view != null && !isDialog && isUserGesture && resultMsg != null && resultMsg.obj != null) {
            WebView dummyView = new WebView(view.getContext());
            dummyView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(dummyView);
            resultMsg.sendToTarget();
            return true;
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }


    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        Log.i(TAG, "onGeolocationPermissionsHidePrompt()");
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        Log.i(TAG, "onGeolocationPermissionsShowPrompt() origin = " + origin + ", callback = " + callback);
        // The app holds no location permission, so no page is given the user's location.
        callback.invoke(origin, false, false);
        // The denial has already been given through callback.invoke, with false as the retain flag
        // so it is not remembered for the origin.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        Log.i(TAG, "onJsBeforeUnload() url = " + url + ", message = " + message + ", result = " + result);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsConfirm() url = " + url + ", message = " + message + ", result = " + result);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        Log.i(TAG, "onJsPrompt() url = " + url + ", message = " + message + ", defaultValue = " + defaultValue + ", result = " + result);
        Log.i(TAG, "onJsPrompt() message = " + message);

        // A prompt whose message starts with "_wikjs=" is confirmed with no value and reported as
        // handled, so no dialog appears; other prompts get default handling.
        String prefix = "_wikjs=";
        if (message.startsWith(prefix)) {
            result.confirm();
            return true;
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        Log.i(TAG, "onJsTimeout()");
        return super.onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.i(TAG, "onProgressChanged() newProgress = " + newProgress + ", currenturl = " + view.getUrl());

        // YGWebView's listener turns these updates into load results and its stall timeout.
        if (listener != null) {
            listener.onProgressChanged(newProgress);
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.i(TAG, "onReceivedTitle() title = " + title);


        if (listener != null) {
            listener.onReceivedTitle(title);
        }
        super.onReceivedTitle(view, title);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i(TAG, "onShowFileChooser()");
        // The callback is kept until finishFileChooser or cancelFileChooser; returning true tells
        // WebView the result will arrive later.
        this.filePathCallback = filePathCallback;
        String acceptType = "";
        String[] accept = null;
        if (fileChooserParams != null) {
            accept = fileChooserParams.getAcceptTypes();
        }
        if (accept != null && accept.length > 0 && !TextUtils.isEmpty(accept[0])) {
            acceptType = accept[0];
        } else {
            acceptType = "*/*";
        }
        launchFileChooser(acceptType);
        return true;
    }

    public void openFileChooser(ValueCallback uploadMsg) {
        Log.i(TAG, "openFileChooser() uploadMsg = " + uploadMsg);
        uploadCallback = uploadMsg;
        launchFileChooser("image/*");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(TAG, "onConsoleMessage() consoleMessage = " + consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        Log.i(TAG, "openFileChooser()  acceptType = " + acceptType);
        uploadCallback = uploadMsg;
        launchFileChooser(acceptType);
    }

    /**
     * The capture hint is logged only; selection follows acceptType alone.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        Log.i(TAG, "openFileChooser() acceptType = " + acceptType + ",capture = " + capture);
        uploadCallback = uploadMsg;
        launchFileChooser(acceptType);
    }
}
