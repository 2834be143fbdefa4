/*
 * A WebView subclass that applies fixed settings and wires WebChromeHandler and
 * ForwardingWebViewClient to one internal WebEventListener. That listener relays events to the
 * PageListener set through setYGPageListener and turns progress into onLoadResult calls.
 * timeoutHandler reports a load as ended if progress stalls for TIMEOUT_MS. initialize must build
 * the listener before the two clients, because each client is given it at construction. Every
 * constructor casts its Context to Activity.
 */
package com.gallezo.youguo.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gallezo.youguo.util.LogController;

public class YGWebView extends WebView {

    /**
     * Unlike WebEventListener, this interface receives load progress as onLoadResult, with success
     * true at 100 or on timeout.
     */
    public interface PageListener {
        void onCameraRequested(int requestCode, int resultCode);

        void onReceivedTitle(String title);

        void onLoadError(int errorCode, String description, String failingUrl);

        void onPageStarted();

        boolean shouldOverrideUrl(String url);

        void onPageFinished(String url);

        void onFileChooserOpen(Intent intent);

        void onLoadResult(int progress, boolean noError, Object extra);
    }

    private static final int MSG_TIMEOUT = 1;
    /**
     * Ten seconds without a progress update below 100 counts as a timeout.
     */
    private static final long TIMEOUT_MS = 10000;

    private final String TAG = "YGWebView";
    private Activity activity;
    private WebChromeHandler chromeClient;
    private ForwardingWebViewClient webClient;
    private WebEventListener eventListener;

    private WebSettings settings;

    private PageListener pageListener;

    public YGWebView(Context context) {
        super(context);
        this.activity = (Activity) context;
        initialize();
    }

    public YGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        initialize();
    }

    public YGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (Activity) context;
        initialize();
    }

    /**
     * Only the references held here are cleared; the clients keep the event listener, which then
     * finds pageListener null and forwards nothing.
     */
    @Override
    public void destroy() {
        if (pageListener != null) {
            this.pageListener = null;
        }

        if (eventListener != null) {
            eventListener = null;
        }

        super.destroy();
    }

    private void initChromeClient() {
        chromeClient = new WebChromeHandler(eventListener);
        super.setWebChromeClient(chromeClient);
    }

    private void initEventListener() {
        eventListener = new WebEventListener() {

            @Override
            public void onCameraRequested(int requestCode, int resultCode) {
                if (pageListener != null) {
                    pageListener.onCameraRequested(requestCode, resultCode);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                if (pageListener != null) {
                    pageListener.onReceivedTitle(title);
                }
            }

            @Override
            public void onLoadError(int errorCode, String description, String failingUrl) {
                if (pageListener != null) {
                    pageListener.onLoadError(errorCode, description, failingUrl);
                }

            }

            @Override
            public void onPageStarted() {
                if (pageListener != null) {
                    pageListener.onPageStarted();
                }
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                // With no page listener set, false is returned.
                if (pageListener != null) {
                    return pageListener.shouldOverrideUrl(url);
                }
                return false;

            }

            @Override
            public void onPageFinished(String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished(url);
                }
            }

            @Override
            public void onFileChooserOpen(Intent intent) {
                LogController.logInfoWithTag(TAG, "onOpenFileChooser() type = " + (intent != null ? intent.getType() : " is null"));
                if (pageListener != null) {
                    pageListener.onFileChooserOpen(intent);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                // Each update cancels the pending timeout. Below 100 it reports an unfinished load
                // and re-arms the timeout; at 100 it reports success. E.g. 30 at 0 s and 60 at 2 s
                // followed by silence fires the timeout at 12 s.
                if (timeoutHandler.hasMessages(MSG_TIMEOUT)) {
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                }
                if (progress == 100) {
                    if (pageListener != null) {
                        pageListener.onLoadResult(progress, true, null);
                    }
                } else {
                    if (pageListener != null) {
                        pageListener.onLoadResult(progress, false, null);
                    }

                    // 进度长时间无更新则按超时处理
                    timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
                }
            }

            @Override
            public boolean onOverrideRequest(WebView view, WebResourceRequest request) {
                // Both override hooks always return false.
                return false;
            }

            @Override
            public boolean onOverrideUrl(WebView view, String url) {
                return false;
            }
        };

    }

    /**
     * The listener must exist before initWebClient and initChromeClient, which capture it.
     */
    private void initialize() {
        configureSettings();
        initEventListener();
        initWebClient();
        initChromeClient();
    }

    private void configureSettings() {
        setVerticalScrollBarEnabled(false);

        settings = getSettings();
        settings.setJavaScriptEnabled(true);

        // Allowing script-opened windows together with setSupportMultipleWindows(true) below makes
        // WebView call onCreateWindow, where WebChromeHandler keeps the new page in this view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // The initial scale is 25 percent, used together with the wide viewport set below.
        setInitialScale(25);

        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(false);
        //启用混合内容,android 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(true);


        // Geolocation data is stored under the app's files directory.
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
    }

    private void initWebClient() {
        webClient = new ForwardingWebViewClient(eventListener);
        super.setWebViewClient(webClient);
    }


    /**
     * Returns the settings object captured in configureSettings, which the activity uses to extend
     * the user agent.
     */
    public WebSettings getWebSettings() {
        return settings;
    }


    public void setYGPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    /**
     * The Handler binds to the looper of the thread that constructs the view. Field initialisers
     * run after super(...) and before initialize(), so it exists before any progress update.
     */
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A timeout is reported as a finished, successful load at 100 with "Timeout" as the
            // extra value.
            if (MSG_TIMEOUT == msg.what && pageListener != null) {
                pageListener.onLoadResult(100, true, "Timeout");
            }
        }
    };

}
