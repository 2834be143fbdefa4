/*
 * Hosts a YGWebView that loads a URL passed in the intent, under a title bar whose text and
 * visibility also come from extras. onCreate inflates the layout, runs initViews to set up the
 * title bar, status-bar styling and page listener, then runs initData to extend the user agent,
 * read the intent and load the URL. That order matters: readIntent writes to titleBar, and the
 * user-agent step uses webView, so both must already be found. Back presses and the left icon step
 * back through page history before finishing. Titles reported by the page are used only when no
 * title extra was given.
 */
package com.gallezo.youguo.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.webview.YGWebView;
import com.gallezo.youguo.widget.YGWebViewTitleBar;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Callers put the page title, the URL and the title-bar visibility under these keys; the title
     * may be absent and visibility defaults to shown.
     */
    public static final String EXTRA_WEBVIEW_TITLE = "EXTRA_WEBVIEW_TITLE";
    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    public static final String EXTRA_WEBVIEW_TITLEVIEW_VISIABLE = "EXTRA_WEBVIEW_TITLEVIEW_VISIABLE";

    private String url;
    /**
     * readIntent overwrites this with getStringExtra, which yields null when the extra is missing;
     * every later check uses TextUtils.isEmpty, which treats null and "" alike.
     */
    private String title = "";
    private boolean titleBarVisible;

    private YGWebView webView;
    private YGWebViewTitleBar titleBar;

    /**
     * 在原有UA后面追加后缀
     */
    private void appendUserAgentSuffix() {
        // The app's agent is appended after a single space, e.g. "Mozilla/5.0 ..." becomes
        // "Mozilla/5.0 ... " plus NetConstants.getUserAgent(); with an empty original no separator
        // is added.
        String userAgentString = webView.getWebSettings().getUserAgentString();
        if (!TextUtils.isEmpty(userAgentString)) {
            userAgentString += " ";
        }
        userAgentString += NetConstants.getUserAgent();
        webView.getWebSettings().setUserAgentString(userAgentString);
    }

    private void finishPage() {
        finish();
    }

    private void goBackOrFinish() {
        // History comes first, so back steps through visited pages and the activity finishes only
        // when none are left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finishPage();
    }

    private void initData() {
        appendUserAgentSuffix();
        readIntent();
        loadUrl(url);
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar() ");
        ImmersionBar.with(this)
                .titleBar(titleBar)
                .init();
    }

    private void initPageListener() {
        LogController.logInfoWithTag(TAG, "initPageListener() ");

        webView.setYGPageListener(new YGWebView.PageListener() {
            @Override
            public void onCameraRequested(int requestCode, int resultCode) {
            }

            @Override
            public void onReceivedTitle(String title) {
                // Passing false means a page title is applied only when the intent supplied none.
                setPageTitle(title, false);
            }

            @Override
            public void onLoadError(int errorCode, String description, String failingUrl) {
                LogController.warnWithTag(TAG, "onLoadError() errorCode = " + errorCode
                        + ", description = " + description
                        + ", failingUrl = " + failingUrl);
            }

            @Override
            public void onPageStarted() {
                LogController.logInfoWithTag(TAG, "onPageStarted() ");
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                LogController.logInfoWithTag(TAG, "shouldOverrideUrlLoading() url = " + url);
                return true;
            }

            @Override
            public void onPageFinished(String url) {
                LogController.logInfoWithTag(TAG, "onPageFinished() url = " + url);
            }

            @Override
            public void onFileChooserOpen(Intent intent) {
                LogController.logInfoWithTag(TAG, "onOpenFileChooser() type = " + (intent != null ? intent.getType() : " is null"));
            }

            @Override
            public void onLoadResult(int code, boolean success, Object extra) {
            }
        });

    }

    private void initTitleBar() {
        LogController.logInfoWithTag(TAG, "initTitleBar() ");

        titleBar = findViewById(R.id.titleBarWebView);

        //默认黑色图标
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);

        titleBar.setTitleBarListener(new YGWebViewTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                goBackOrFinish();
            }

            @Override
            public void onShareClick(View v) {
            }

            @Override
            public void onCloseClick(View v) {
                finishPage();
            }

            @Override
            public void onRightIconClick(View v) {
            }

            @Override
            public void onRightTextClick(View v) {
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initImmersionBar();
        initWebView();
    }

    private void initWebView() {
        LogController.logInfoWithTag(TAG, "initWebView() ");
        // Must run before initData, which uses webView for the user agent and for loading.
        webView = findViewById(R.id.webView);
        initPageListener();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 设置标题：强制设置时直接设置；
     * 否则仅在未传入标题且当前url不包含该标题时设置
     */
    private void setPageTitle(String pageTitle, boolean auto) {
        if (auto) {
            titleBar.setTitleBarTitle(pageTitle);
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            return;
        }

        // A title that appears inside the current URL is skipped, e.g. a URL ending in /about with
        // title "about" leaves the bar unchanged, while "About us" is shown; the match is
        // case-sensitive.
        String currentUrl = webView.getUrl();
        if (!currentUrl.contains(pageTitle)) {
            titleBar.setTitleBarTitle(pageTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title bar's left icon.
        goBackOrFinish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        initData();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(EXTRA_WEBVIEW_TITLE);
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitleBarTitle(title);
            }
            // Defaults to true when the extra is absent.
            titleBarVisible = intent.getBooleanExtra(EXTRA_WEBVIEW_TITLEVIEW_VISIABLE, true);
            url = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        }

        //必须在intent判断后设置
        titleBar.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
    }


}
