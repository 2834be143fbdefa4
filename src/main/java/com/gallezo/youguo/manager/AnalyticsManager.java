/*
 * Sends analytics events to the Umeng SDK, naming each event after the calling class through
 * PageRegistry. Setup is split into preInit, which turns the enabled flag on, rebuilds the
 * registry and pre-initialises Umeng, and init, which runs UMConfigure.init. Each onEvent variant
 * checks its arguments, resolves the class to a registered event id, wraps its payload in a map
 * and hands it to a trackGlobal method, which adds the page name and channel before sending. Page,
 * resume and pause calls pass straight through to MobclickAgent while enabled.
 */
package com.gallezo.youguo.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class AnalyticsManager {

    /**
     * Gates the MobclickAgent calls in the event, page, miss and kill paths; only preInit writes
     * it, setting it true, and the public trackGlobalMapEvent sends without checking it.
     */
    private boolean enabled = true;
    private static AnalyticsManager instance;
    private static final String TAG = "YGAnalyticsManager";



    /**
     * Returns the registry event id for the class, or a_miss_class_action when none exists; in
     * that case a debug build or a channel named test, ignoring case, goes to reportMissingClass,
     * while other builds send an a_miss_class event carrying the class name if enabled.
     */
    private String getRegisteredId(Class<?> activityClass) {

        String action = PageRegistry.getPageId(activityClass);

        // 如果遇到未注册统计页面或事件，上报miss
        if (TextUtils.isEmpty(action)) {
            action = missClassActionEventId;
            if ("test".equalsIgnoreCase(YGApplication.getInstance().getChannel()) || YGApplication.getInstance().isDebug()) {
                reportMissingClass(activityClass);
            } else {
                if (enabled) {
                    MobclickAgent.onEvent(YGApplication.getInstance(), missClassEventId, activityClass == null ? "" : activityClass.getName());
                }
            }
        }
        return action;
    }



    /**
     * Same miss handling as getRegisteredId but for the display name, and the final fallback is
     * the class's full name, so an unregistered com.example.FooActivity yields the page name
     * com.example.FooActivity rather than the miss id.
     */
    private String getPageEventId(Class<?> activityClass) {
        String page = PageRegistry.getPageName(activityClass);

        if (TextUtils.isEmpty(page)) {
            page = missClassActionEventId;
            if ("test".equalsIgnoreCase(YGApplication.getInstance().getChannel()) || YGApplication.getInstance().isDebug()) {
                reportMissingClass(activityClass);
            } else {
                if (enabled) {
                    MobclickAgent.onEvent(YGApplication.getInstance(), missClassEventId, activityClass == null ? page : activityClass.getName());
                }
            }
            if (activityClass != null)
                page = activityClass.getName();
        }
        return page;
    }

    /**
     * Logs the arguments, then only in debug builds shows a toast if any param is null or empty,
     * using debugTag as its text or a generic message when debugTag is empty; a null or empty
     * params array passes.
     */
    private void checkParams(String debugTag, String... params) {

        LogController.logInfoWithTag(TAG, "checkNotEmptyParamsIfDebug（ msg[" + debugTag + "]" + params);
        if (!YGApplication.getInstance().isDebug()) {
            return;
        }

        boolean paramIsOk = true;
        if (params != null && params.length >= 1) {
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    paramIsOk = false;
                    break;
                }
            }
        }
        if (!paramIsOk) {
            ToastUtils.showToast(YGApplication.getInstance(), TextUtils.isEmpty(debugTag) ? "统计参数检测异常" : debugTag);
            return;
        }
    }

    /**
     * Ids used for classes with no registry entry: the first names the reported miss event, the
     * second stands in as the event id or page name.
     */
    private static String missClassEventId = "a_miss_class";
    private static String missClassActionEventId = "a_miss_class_action";

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * The key is picked by the debug flag and the channel comes from the application, so both must
     * be ready before this runs; SDK logging is switched off.
     */
    private void initUmeng(Context context) {
        if (YGApplication.getInstance().isDebug()) {
            UMConfigure.init(context, "YOUR_UMENG_DEBUG_APP_KEY", YGApplication.getInstance().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        } else {
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", YGApplication.getInstance().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        UMConfigure.setLogEnabled(false);
    }

    /**
     * track 上报 Map类型 事件
     *
     * @param context
     * @param eventId
     * @param map
     */
    public void trackGlobalMapEvent(Context context, String eventId, HashMap<String, String> map) {
        LogController.logInfoWithTag(TAG, "onUmengGlobleMapEvent-track , registerId = " + eventId + ", map  = " + map);
        if (map == null){
            map = new HashMap<>();
        }
        // The caller's map is modified in place and any existing ikaPageName or ikaChannel value
        // is overwritten; the page comes from the context's class, so an Activity context gives
        // its own entry while an application context resolves the application class.
        map.put("ikaPageName", getPageEventId(context.getClass()));
        map.put("ikaChannel",YGApplication.getInstance().getChannel());

        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * track 上报 Object类型 事件
     *
     * @param context
     * @param eventId
     * @param map
     */
    private void trackGlobalObjectEvent(Context context, String eventId, HashMap<String, Object> map) {
        // Same decoration as trackGlobalMapEvent, but values may be any object and the send goes
        // through onEventObject.
        LogController.logInfoWithTag(TAG, "onUmengGlobleObjectMapEvent-track , registerId = " + eventId + ", map  = " + map);
        if (map == null){
            map = new HashMap<>();
        }
        map.put("ikaPageName", getPageEventId(context.getClass()));
        map.put("ikaChannel",YGApplication.getInstance().getChannel());

        MobclickAgent.onEventObject(context, eventId, map);
    }


    private void reportMissingClass(Class<?> activityClass) {
        String s = activityClass == null ? "" : activityClass.getName();

        if ("android.app.ReceiverRestrictedContext".equals(s))
            return;

    }

    public void init(Context context) {
        LogController.logInfoWithTag(TAG, "init()");
        initUmeng(context);
    }

    private void preInitUmeng(Context context) {
        if (YGApplication.getInstance().isDebug()) {
            UMConfigure.preInit(context, "YOUR_UMENG_DEBUG_APP_KEY", YGApplication.getInstance().getChannel());
        } else {
            UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", YGApplication.getInstance().getChannel());
        }
    }

    /**
     * Forces tracking on and rebuilds the page registry from scratch before pre-initialising
     * Umeng.
     */
    public void preInit(Context context) {
        enabled = true;
        LogController.logInfoWithTag(TAG, "-----preInit()  isUmengAnalyticsEnabled : " + enabled);
        PageRegistry.resetRegistry();
        preInitUmeng(context);
    }


    /**
     * Lets Umeng save its data before the process dies; ActivityStackManager.restartApp calls it
     * just before System.exit.
     */
    public void onAppKill() {
        if (enabled) {
            MobclickAgent.onKillProcess(YGApplication.getInstance());
        }
    }

    public void onEvent(Context context, Class cls, String tags) {
        // A null context or class gives a toast in debug builds and an error log, and nothing is
        // sent.
        if (context == null || cls == null) {
            if (YGApplication.getInstance().isDebug()) {
                ToastUtils.showToast(YGApplication.getInstance(), "onEvent failed, params is null");
            }
            LogController.errorWithTag(TAG, "onEvent()  failed, params is null");
            return;
        }

        // The id is resolved even when tracking is off, so an unregistered class still reaches the
        // miss handling; tags may be null and is stored as is.
        String registeredId = getRegisteredId(cls);
        LogController.logInfoWithTag(TAG, "onEvent() cls = " + cls.getName() + ", registeredId = " + registeredId +",tags = " + tags);
        if (enabled) {
            HashMap map = new HashMap<String, String>();
            map.put("tags",tags);
            trackGlobalMapEvent(context, registeredId, map);
        }
    }

    public void onEventObject(Context context, Class cls, String key, Object value) {
        // Unlike onEvent, an empty key or a null value also aborts; the value goes out through the
        // object-valued Umeng call.
        if (context == null || cls == null || TextUtils.isEmpty(key) || value == null) {
            if (YGApplication.getInstance().isDebug()) {
                ToastUtils.showToast(YGApplication.getInstance(), "onEvent failed, params is null");
            }
            LogController.errorWithTag(TAG, "onEvent()  failed, params is null");
            return;
        }

        String registeredId = getRegisteredId(cls);
        LogController.logInfoWithTag(TAG, "onEvent() cls = " + cls.getName() + ", registeredId = " + registeredId + "," + key + " : " + value);
        if (enabled) {
            HashMap map = new HashMap<String, Object>();
            map.put(key,value);
            trackGlobalObjectEvent(context,registeredId,map);
        }
    }

    public void onEventString(Context context, Class cls, String key, String value) {
        // Requires a non-empty string value, then sends through the string map path like onEvent.
        if (context == null || cls == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (YGApplication.getInstance().isDebug()) {
                ToastUtils.showToast(YGApplication.getInstance(), "onEvent failed, params is null");
            }
            LogController.errorWithTag(TAG, "onEvent()  failed, params is null");
            return;
        }

        String registeredId = getRegisteredId(cls);
        LogController.logInfoWithTag(TAG, "onEvent() cls = " + cls.getName() + ", registeredId = " + registeredId + "," + key + " : " + value);
        if (enabled) {
            HashMap map = new HashMap<String, String>();
            map.put(key,value);
            trackGlobalMapEvent(context, registeredId, map);
        }
    }

    public void onPageEnd(Context context, String key) {
        if (enabled) {
            // key is handed to Umeng as the page name unchanged; context is not used here or in
            // onPageStart.
            MobclickAgent.onPageEnd(key);
        }

    }

    public void onPageStart(Context context, String key) {
        if (enabled) {
            MobclickAgent.onPageStart(key);
        }
    }

    public void onPause(Activity activity) {
        if (enabled) {
            MobclickAgent.onPause(activity);
        }
    }

    public void onPushMessageReceived(Context context, MessageEntity messageEntity) {
        LogController.logInfoWithTag(TAG, "onPushMessageReceivedEvent() messageEntity = " + messageEntity);
        if (messageEntity == null) {
            return;
        }
        // Only the message id and source are checked, and only through a debug toast; title,
        // platform and url may be null and the event is still sent.
        checkParams("推送接收统计事件，统计数据异常", messageEntity.getMid(), messageEntity.getSource());
        if (enabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("msgId", messageEntity.getMid());
            map.put("msgTitle", messageEntity.getTitle());
            map.put("pushPlatform", messageEntity.getPushPlatform());
            map.put("url", messageEntity.getTargetUrl());
            map.put("source", messageEntity.getSource());
            // Same event id string as PageRegistry.PUSH_RECEIVER_ID, written as a literal.
            trackGlobalMapEvent(context, "ap_pushReceiver", map);
        }
    }

    public void onResume(Activity activity) {
        if (enabled) {
            MobclickAgent.onResume(activity);
        }
    }

    public void onUrlPageView(Context context, Uri uri, String referUrl) {
        // Only logs; no event is sent.
        LogController.logInfoWithTag(TAG, "onUrlPageViewEvent() uri = " + uri + ", referUrl = " + referUrl);

    }

    public void onWakError(Context context, String url, String error) {
        LogController.logInfoWithTag(TAG, "onWAKErrorEvent() url = " + url + ", path = " + error);
    }

    public void onWakPageView(Context context, String url) {
        LogController.logInfoWithTag(TAG, "onWAKPageViewEvent() url = " + url);
        // An empty url returns right after logging.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
        } else {
        }

    }



}
