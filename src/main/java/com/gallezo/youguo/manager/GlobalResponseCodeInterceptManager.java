/*
 * Reacts to API responses that carry a non-zero result code, acting on whatever activity
 * ActivityStackManager reports as topmost. A session-expired code logs the user out and opens the
 * login page. A captcha-required code shows a WebView dialog whose page reports its result through
 * a JavaScript bridge; the result is posted to a Handler, parsed, and on success stored as a
 * ticket under the request key before the original request is replayed. Replay reaches an activity
 * only through a RetryCallback registered under its canonical class name via registerCallback and
 * removed via unregisterCallback. After the code is handled, a redirect with an http, https or wak
 * scheme is opened.
 */
package com.gallezo.youguo.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all state lives in the callback map, so every caller of getInstance
 * shares the same registrations.
 */
public class GlobalResponseCodeInterceptManager {

    private static GlobalResponseCodeInterceptManager instance;
    /**
     * Keyed by canonical class name, so all live instances of one activity class share one slot;
     * created lazily on the first registration.
     */
    private HashMap<String, RetryCallback> callbacks;
    private static final String LOG_TAG = "YGGlobalResponseCodeInterceptManager";

    /**
     * getCanonicalName returns null for anonymous and local classes, so such activities get a null
     * key, and onRetry ignores a null name.
     */
    private String getClassName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each building one.
     */
    public static GlobalResponseCodeInterceptManager getInstance() {
        if (instance == null) {
            synchronized (GlobalResponseCodeInterceptManager.class) {
                if (instance == null) {
                    instance = new GlobalResponseCodeInterceptManager();
                }
            }
        }
        return instance;
    }

    private boolean needRedirect(String redirect) {
        LogController.logInfoWithTag(LOG_TAG, "needRedirect() redirect = " + redirect);
        if (!TextUtils.isEmpty(redirect)) {
            try {
                Uri uri = Uri.parse(redirect);
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (scheme.equalsIgnoreCase("http")
                            || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("wak")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                LogController.errorWithTag(LOG_TAG, "needRedirect() failed, " + e.toString());
            }
        }
        return false;
    }

    /**
     * Replays a request to the callback registered for the given activity class; with no map, an
     * empty map, an empty name or no matching entry, the request is silently dropped.
     */
    private void onRetry(String className, ApiRequest apiParams) {
        LogController.logInfoWithTag(LOG_TAG, "onRetry() className = " + className + "，apiParams = "
                + (apiParams == null ? "" : apiParams.toString()));
        if (callbacks == null || callbacks.size() <= 0 || TextUtils.isEmpty(className)) {
            return;
        }
        RetryCallback retryCallback = callbacks.get(className);
        if (retryCallback != null) {
            retryCallback.retry(apiParams);
        }
    }

    /**
     * Does nothing unless there is a top activity and a result with a non-zero code; the code
     * switch and the redirect check both run, so a session-expired response that also carries a
     * redirect does both.
     */
    public void onResponseCodeIntercept(ApiRequest request, ApiResult result) {
        final Activity currentActivity = ActivityStackManager.getInstance().getTopActivity();
        LogController.logInfoWithTag(LOG_TAG, "onResponseCodeIntercept: currentActivity==" + currentActivity + ",result==" + result);
        if (currentActivity != null) {
            if (result != null && result.getCode() != 0) {
                // 根据code值处理
                switch (result.getCode()) {
                    case NetConstants.ERROR_CODE_SESSION_EXPIRED:
                        // 登录
                        if (!(currentActivity instanceof LoginActivity)) {
                            YGApplication.getInstance().initAppServices();
                            YGApplication.getInstance().logout();
                            PageNavigator.openLoginPage(currentActivity);
                        }
                        break;
                    case NetConstants.ERROR_CODE_CAPTCHA_REQUIRED:
                        // 图片验证码_校验弹窗
                        if (!currentActivity.isFinishing()) {
                            VerifyWebViewDialog verifyWebViewDialog = new VerifyWebViewDialog(currentActivity);
                            verifyWebViewDialog.setCallback(new VerifyCallback() {
                                // The ticket is stored under the request key before the retry
                                // runs, so it is already in place when the registered callback
                                // replays the same request; the class name comes from the activity
                                // captured when the response arrived.
                                @Override
                                public void onSuccess(String ticket) {
                                    // 校验成功,存储ticket
                                    ApiRequest.putTicket(request.getKey(), ticket);
                                    // 重试请求
                                    onRetry(getClassName(currentActivity), request);
                                    ToastUtils.showToast(currentActivity, "验证通过");
                                }

                                @Override
                                public void onError(String msgError) {
                                    ToastUtils.showToast(currentActivity, msgError);
                                }
                            });
                            verifyWebViewDialog.show();
                        }
                        break;
                    default:
                        break;
                }
                // 根据返回的redirect处理
                String redirect = result.getRedirect();
                // Checked for any non-zero code, including codes the switch does not handle.
                if (needRedirect(redirect)) {
                    RouteManager.openUrl(currentActivity, redirect);
                }
            }
        }
    }

    /**
     * The first callback registered for a class wins; a later registration with the same class
     * name is ignored until unregisterCallback clears the slot. A null callback can be stored and
     * blocks the slot, though onRetry skips it.
     */
    public void registerCallback(Activity activity, RetryCallback callback) {
        if (activity == null) {
            return;
        }
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        if (!callbacks.containsKey(getClassName(activity))) {
            callbacks.put(getClassName(activity), callback);
        }
    }

    /**
     * Removes by class name, so it clears the entry for every instance of that activity class, not
     * only this one.
     */
    public void unregisterCallback(Activity activity) {
        if (activity == null) {
            return;
        }
        if (callbacks != null && callbacks.containsKey(getClassName(activity))) {
            callbacks.remove(getClassName(activity));
        }
    }

    /**
     * Implemented by activities that can resend a request after the captcha is passed.
     */
    public interface RetryCallback {
        void retry(ApiRequest apiParams);
    }

    /**
     * Hosts the captcha page in a WebView sized from the screen, and turns the page's bridge
     * message into a VerifyCallback success or error.
     */
    private class VerifyWebViewDialog extends Dialog implements View.OnClickListener {

        private WebView wvCommonVerify;
        private ProgressBar pbCommonVerify;
        private ImageView ivCloseDialog;
        private Context context;
        private VerifyCallback callback;
        private String logTag = "BMVerifyWebViewDialog";

        private static final int MSG_VERIFY = 1;

        @SuppressLint("HandlerLeak")
        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case MSG_VERIFY:
                            if (msg.obj == null) {
                                return;
                            }
                            // 进行json解析
                            JSONObject jsonMsg = parseJsonObject(msg.obj.toString());
                            // The payload must be a JSON object with a "code" field; anything else
                            // falls to the generic error at the end.
                            if (jsonMsg != null && jsonMsg.has("code")) {
                                // optString also returns numeric values as text, so {"code":200}
                                // and {"code":"200"} both parse to 200.
                                int code = CommonUtils.formatStringToInteger(jsonMsg.optString("code", ""), 0);
                                // verifycode=200表示验证码校验成功；其余均为失败,验证码有误,需要重新加载展示;
                                if (code != 200) {
                                    if (callback != null) {
                                        callback.onError("[" + code + "]验证码校验失败，请刷新重试");
                                    }
                                    return;
                                }

                                // 码校验成功但不存在ticket,需要重新加载展示;
                                if (!jsonMsg.has("ticket")) {
                                    if (callback != null) {
                                        callback.onError("[" + code + "]无票据字段,请刷新重试");

                                    }
                                    return;
                                }

                                // verifycode=200,码校验成功存在ticket且不为空时回调成功;
                                String ticket = jsonMsg.optString("ticket", "");
                                if (TextUtils.isEmpty(ticket)) {
                                    if (callback != null) {
                                        callback.onError("[" + code + "]票据为空,请刷新重试");
                                    }
                                    return;
                                }

                                // Only the full success path, code 200 with a non-empty ticket
                                // such as {"code":200,"ticket":"abc"}, closes the dialog and then
                                // reports the ticket.
                                dismiss();
                                if (callback != null) {
                                    callback.onSuccess(ticket);
                                }

                            } else {
                                if (callback != null) {
                                    callback.onError("验证码校验失败，请刷新重试");
                                }
                            }

                            break;
                    }
                }
            }

        };

        /**
         * Window features must be requested before content is set, and content is only set in
         * onCreate, so the window is configured here in the constructor.
         */
        public VerifyWebViewDialog(Context context) {
            super(context);
            this.context = context;
            configureWindow();
        }

        private void configureWindow() {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);

            // Setting the hardware-accelerated flag on the dialog window lets the WebView render
            // with GPU support inside it.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        /**
         * Needs the inflated dialog layout, so it runs in onCreate after setContentView.
         */
        private void bindViews(View view) {
            wvCommonVerify = (WebView) view.findViewById(R.id.wvCommonVerify);
            pbCommonVerify = (ProgressBar) view.findViewById(R.id.pbCommonVerify);
            ivCloseDialog = (ImageView) view.findViewById(R.id.ivCloseDialog);
            ivCloseDialog.setOnClickListener(this);
            wvCommonVerify.setWebViewClient(new VerifyWebViewClient());
            wvCommonVerify.setWebChromeClient(new VerifyWebChromeClient());
            //设置滚动条样式
            wvCommonVerify.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            //设置背景颜色 透明
            wvCommonVerify.setBackgroundColor(Color.parseColor("#00000000"));
            wvCommonVerify.setClickable(false);
            //设置webview的宽高
            wvCommonVerify.getLayoutParams().height = CommonUtils.getScreenHeight(context) / 4 * 3;
            wvCommonVerify.getLayoutParams().width = CommonUtils.getScreenWidth(context);


            WebSettings webSettings = wvCommonVerify.getSettings();
            // JavaScript is required because the page reports its result by calling the bridge
            // object added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            applyZoomDensity(webSettings);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setAppCacheEnabled(false);
            // With no cache the captcha page is always fetched fresh.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // The page reaches msgToApp through the global name "WIKAndroid".
            wvCommonVerify.addJavascriptInterface(new JsBridge(getContext()), "WIKAndroid");
        }

        private void loadVerifyUrl(String url) {
            wvCommonVerify.loadUrl(url);
            LogController.error("text url:" + url);
        }

        /**
         * A cheap shape check comes before parsing: input with leading or trailing whitespace, or
         * a JSON array, returns null without trying; parse errors also return null.
         */
        private JSONObject parseJsonObject(String strJson) {

            try {
                if (strJson == null || strJson.length() <= 0 || !strJson.startsWith("{") || !strJson.endsWith("}")) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(strJson);
                return jsonObject;
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "safeCreateJsonObject() failed, " + e.toString());
            }
            return null;
        }

        /**
         * Maps screen density to a default zoom: 120 dpi gives CLOSE, 160 gives MEDIUM, 240 and
         * 320 give FAR, and an unlisted density such as 213 keeps the MEDIUM default.
         */
        private void applyZoomDensity(WebSettings webSettings) {
            if (webSettings == null) {
                LogController.logInfoWithTag("VerifyWebViewDialog", "getZoomDensityByDpi webSettings is null");
                return;
            }
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = WebSettings.ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    density = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_400:
                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    density = WebSettings.ZoomDensity.FAR;
                    break;
            }
            webSettings.setDefaultZoom(density);
        }

        /**
         * A null argument is ignored, so an earlier callback stays in place.
         */
        public void setCallback(VerifyCallback callback) {
            if (callback != null) {
                this.callback = callback;
            }
        }

        @Override
        public void onClick(View v) {
            // Only the close icon is wired to this listener.
            if (v.getId() == R.id.ivCloseDialog) {
                dismiss();
            }
        }

        /**
         * Inflates the layout, binds the views, then loads the captcha page from the current API
         * host; the _t timestamp makes each request URL unique.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_common_verify_webview, null);
            setContentView(view);
            bindViews(view);
            StringBuilder urlVerifyCode = new StringBuilder().append(HostManager.Companion.getApiHostString())
                    .append("/yg-api-gateway/user/yg-uc/api/captcha/captcha?wik_device=android")
                    .append("&_t=").append(System.currentTimeMillis());
            loadVerifyUrl(urlVerifyCode.toString());
        }

        /**
         * Exposed to page JavaScript; msgToApp runs on a WebView thread, so it only posts the raw
         * message to messageHandler and does no work itself.
         */
        class JsBridge {
            Context context;

            public JsBridge(Context context) {
                this.context = context;
            }

            /**
             * Only methods with this annotation are callable from JavaScript on newer platform
             * versions.
             */
            @JavascriptInterface
            public void msgToApp(String msg) {
                Message message = new Message();
                message.what = MSG_VERIFY;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }
        }

        /**
         * Keeps web and file links inside this WebView and hands any other scheme to the system.
         */
        class VerifyWebViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(VerifyWebViewClient.class.getSimpleName(), "shouldOverrideUrlLoading（）url = " + url);

                // An empty URL or an http, https or file URL is loaded in place; returning false
                // lets the WebView continue with it.
                if (TextUtils.isEmpty(url) || (url.toLowerCase().startsWith("http:") ||
                        url.toLowerCase().startsWith("https:") || url.toLowerCase().startsWith("file:"))) {
                    //do WebView.loadUrl
                    view.loadUrl(url);
                    return false;
                } else {
                    // Other schemes go out as an ACTION_VIEW intent; if no app handles them the
                    // error is logged, and true still stops the WebView from loading the URL
                    // itself.
                    try {
                        //其他scheme交给系统处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogController.errorWithTag(logTag, "shouldOverrideUrlLoading() activityNotFoundException= " + e.getMessage());
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(VerifyWebViewClient.class.getSimpleName(), "onPageStarted（）url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(VerifyWebViewClient.class.getSimpleName(), "onPageFinished（）url = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(VerifyWebViewClient.class.getSimpleName(), "onReceivedError（）errorCode = " + errorCode + ",description = " + description + ",failingUrl = " + failingUrl);
            }

            /**
             * Any certificate error cancels the load, so the captcha page does not appear and the
             * dialog stays empty until it is closed.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.i(VerifyWebViewClient.class.getSimpleName(), "onReceivedSslError（）error = " + error);
                handler.cancel();
            }
        }

        class VerifyWebChromeClient extends WebChromeClient {

            /**
             * The bar is hidden when loading reaches 100 and shown again at the start of the next
             * load.
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (100 == newProgress) {
                    pbCommonVerify.setVisibility(View.GONE);
                } else {
                    if (pbCommonVerify.getVisibility() == View.GONE) {
                        pbCommonVerify.setVisibility(View.VISIBLE);
                    }
                }
                LogController.logInfoWithTag(VerifyWebChromeClient.class.getSimpleName(), "WebChromeClient onProgressChanged（）newProgress = " + newProgress);
            }
        }
    }

    /**
     * Reports the captcha result: onSuccess receives a non-empty ticket, and onError receives a
     * message ready to show to the user.
     */
    public interface VerifyCallback {
        void onSuccess(String ticket);

        void onError(String msgError);
    }
}
