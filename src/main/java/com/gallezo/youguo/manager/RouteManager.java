/*
 * Opens links inside the app. Empty input or a null context does nothing. http and https links
 * open in the in-app WebView. Any other link is cut to the part from "/youguo/" on and compared
 * exactly with the home-tab paths declared in YGHomeActivity. Each known path selects the forum or
 * question tab, and every other link opens the error page.
 */
package com.gallezo.youguo.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;

/**
 * 链接跳转：http(s) 在 App 内 WebView 打开，wak 链接按页面路径跳转，未知的 wak 链接打开错误页
 */
public class RouteManager {

    private static final String TAG = "RouteManager";

    private static final String WAK_SCHEME = "wak";

    private static final String APP_PATH = "/youguo/";

    /**
     * 是否是 App 内部的 scheme
     */
    public static boolean isGallezoScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return WAK_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    public static void openUrl(Context context, String url) {
        LogController.logInfoWithTag(TAG, "openUrl() url = " + url);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Web links return here, so they never reach the path matching below.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            PageNavigator.openWebViewHomePage(context, url, null);
            return;
        }
        // 页面路径，如 wak://app/youguo/common/home?subTab=sale 或 /youguo/common/home?subTab=sale
        String path = url.contains(APP_PATH) ? url.substring(url.indexOf(APP_PATH)) : "";
        // Case labels must match the whole cut string exactly, query included, so a reordered or
        // extra parameter falls to default.
        switch (path) {
            case YGHomeActivity.ATTENTION_TAB_URL:
            case YGHomeActivity.RECOMMEND_TAB_URL:
            case YGHomeActivity.SALE_TAB_URL:
                PageNavigator.openHomeTabSelectedPage(context, YGHomeActivity.TAB_BBS, path, null);
                break;
            case YGHomeActivity.HOT_QUESTION_URL:
            case YGHomeActivity.WAIT_QUESTION_URL:
                PageNavigator.openHomeTabSelectedPage(context, YGHomeActivity.TAB_QUESTION, path, null);
                break;
            default:
                LogController.warnWithTag(TAG, "openUrl() unknown url = " + url);
                // Besides unknown wak paths, links with any other scheme also end here, since they
                // fail the http check and match no path.
                PageNavigator.openWAKErrorPage(context, uri);
                break;
        }
    }
}
