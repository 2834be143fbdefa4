/*
 * Holds network timeouts, cache sizes and result and error codes, and builds the common request
 * headers. getHeaders fills one static map with device, app and channel values plus a composed
 * User-Agent. On every call it then overwrites the user id and token from the login store, and it
 * returns that same shared map each time. refreshSessionId and refreshUserAgent update single
 * entries of the cached map. getUserAgent keeps its string cached until refreshUserAgent clears
 * it.
 */
package com.gallezo.youguo.net;

import android.os.Build;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.manager.DeviceManager;
import com.gallezo.youguo.manager.ThirdPartManager;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.LogController;

import java.util.HashMap;
import java.util.Map;

public class NetConstants {

    private String TAG = "YGNetConstants";

    private static final String KEY_DEVICE = "device";
    private static final String KEY_OS = "os";
    private static final String KEY_VERSION = "version";
    private static final String KEY_UDID = "udid";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_SITE = "site";
    private static final String KEY_SM_ID = "x-sm-id";
    private static final String KEY_OAID = "x-yg-oaid";
    private static final String KEY_USER_ID = "x-yg-u";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_AGENT = "User-Agent";

    //okhttp timeout settings
    public static final int TIMEOUT_READ = 15;
    public static final int TIMEOUT_WRITE = 15;
    public static final int TIMEOUT_CONNECT = 15;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; OkHttpManager passes its own literal of the same size
     * to the cache rather than this constant.
     */
    public static final int MAX_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * 2 * 60 * 60 = 7200 seconds, that is, two hours.
     */
    public static final int CACHE_MAX_AGE_SECONDS = 2 * 60 * 60;

    public static final int RESULT_SUCCESS = 0;

    //http状态码：成功为200，其它为错误
    public static final int HTTP_STATUS_OK = 200;

    public static final int ERROR_TYPE_HTTP = 1;

    public static final int ERROR_CODE_CAPTCHA_REQUIRED = 505006;
    public static final int ERROR_CODE_SESSION_EXPIRED = 505003;
    /**
     * Built once by getUserAgent and cleared only by refreshUserAgent.
     */
    private static String userAgentCache;

    private static Map<String, String> headersCache;//header缓存，只需要缓存一次


    public static synchronized Map<String, String> getHeaders() {
        // The device and app entries are written only when the map is null or empty, which in
        // practice means the first call; later calls skip this block.
        if (headersCache == null || headersCache.isEmpty()) {
            headersCache = new HashMap<>();
            headersCache.put(KEY_DEVICE, YGApplication.getInstance().getModel());
            headersCache.put(KEY_OS, YGApplication.getInstance().getPlatformId());
            headersCache.put(KEY_VERSION, YGApplication.getInstance().getVersionName());
            headersCache.put(KEY_UDID, DeviceManager.getInstance().getDeviceId(YGApplication.getInstance()));
            headersCache.put(KEY_CHANNEL, YGApplication.getInstance().getChannel());

            // Fixed site value, the same text that getUserAgent puts inside the User-Agent.
            headersCache.put(KEY_SITE, "ygikabbs");
            headersCache.put(KEY_SM_ID, ThirdPartManager.getInstance().getDeviceId());
            headersCache.put(KEY_OAID,DeviceManager.getInstance().getOaid());
            headersCache.put(KEY_USER_AGENT, getUserAgent());
        }
        // User id and token are written outside the fill block on every call, so a login or logout
        // shows up without clearing the cache. Callers receive the shared map, so any edits they
        // make carry into later requests.
        headersCache.put(NetConstants.KEY_USER_ID, LoginUserDbUtils.getInstance().getUserId());
        headersCache.put(NetConstants.KEY_TOKEN, LoginUserDbUtils.getInstance().getToken());
        LogController.logInfoWithTag("header","header = " + headersCache.keySet().toString());
        return headersCache;
    }

    /**
     * Builds the string on first use and reuses it after that. Its shape is "<vm name>/<vm
     * version> (<os>/<arch>/<os version>; Android/<release>; <model> Build/<id>)  Mobile
     * WakBrowser/ ygikabbs/<version> (<channel>) wakos/<platform> ...". A missing system property
     * becomes an empty string through the default argument.
     */
    public static String getUserAgent() {
        if (userAgentCache == null) {
            String javaUA = System.getProperty("java.vm.name", "")+"/"+System.getProperty("java.vm.version", "");
            String javaOSUA = System.getProperty("os.name","")
                    +"/"+ System.getProperty("os.arch","")
                    +"/"+ System.getProperty("os.version","")
                    +"; Android/"+ Build.VERSION.RELEASE;
            String deviceUA = Build.MODEL+" Build/"+Build.ID;

            String wakUa = "WakBrowser/ ygikabbs/"+
                    YGApplication.getInstance().getVersionName()+
                    " ("+YGApplication.getInstance().getChannel()+")";

            String wakOSUa = "wakos/"+
                    YGApplication.getInstance().getPlatformId()+
                    " waksite/ygikabbs"+
                    " wakchannel/"+YGApplication.getInstance().getChannel()+
                    " wakver/"+YGApplication.getInstance().getVersionName()+
                    " wakbuild/"+YGApplication.getInstance().getVersionCode();

            userAgentCache = javaUA+" ("+javaOSUA+"; "+deviceUA+")  Mobile "+wakUa+" "+wakOSUa;
        }

        return userAgentCache;
    }

    //刷新header中的x-sm-id
    public static void refreshSessionId() {
        // Does nothing before the first getHeaders call, because getHeaders will set this entry
        // itself when it fills the map.
        if (headersCache != null)
            headersCache.put(NetConstants.KEY_SM_ID, ThirdPartManager.getInstance().getDeviceId());
    }

    public static void refreshUserAgent()
    {
        // Clearing the cache first forces getUserAgent to rebuild the string from the current app
        // values. The header map is updated only if it already exists.
        userAgentCache = null;
        if (headersCache != null)
            headersCache.put(NetConstants.KEY_USER_AGENT, getUserAgent());
    }
}
