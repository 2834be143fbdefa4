/*
 * Maps classes, by fully qualified name, to an analytics event id and a display name that
 * AnalyticsManager reads through getPageId and getPageName. The two lookup maps are static and
 * resetRegistry refills them whenever a lookup finds its map empty. register fills both maps and,
 * in debug builds, warns about duplicate registration using a second pair of maps that only
 * registerPushPage writes.
 */
package com.gallezo.youguo.manager;

import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PageRegistry {

    /**
     * Keyed by Class.getName(); cleared and refilled by resetRegistry.
     */
    private static Map<String, String> pageIds = new HashMap<>();
    private static Map<String, String> pageNames = new HashMap<>();
    /**
     * Written only by registerPushPage and read only by register's duplicate check.
     */
    private static Map<String, String> registeredPageIds = new HashMap<>();
    private static Map<String, String> registeredPageNames = new HashMap<>();

    protected static final String PUSH_RECEIVER_ID = "ap_pushReceiver";

    protected static String getPageId(Class c) {
        if (pageIds == null || pageIds.isEmpty()) {
            resetRegistry();
        }

        String className = getClassName(c);
        String pageId = pageIds.get(className);
        // A missing entry, an empty id or the literal string null all come back as "", which
        // AnalyticsManager treats as unregistered.
        return (pageId == null || "".equals(pageId) || "null".equals(pageId)) ? "" : pageId;
    }

    protected static String getPageName(Class c) {
        if (pageNames == null || pageNames.isEmpty()) {
            resetRegistry();
        }

        String className = getClassName(c);
        String pageName = pageNames.get(className);
        // Compares the stored name, not the class name, with the receiver context class name, and
        // substitutes a fixed display name on a case-insensitive match.
        if ("android.app.ReceiverRestrictedContext".equalsIgnoreCase(pageName))
            pageName = "推送接收者";
        return (pageName == null || "".equals(pageName) || "null".equals(pageName)) ? "" : pageName;
    }

    /**
     * getName gives the binary name, so a nested class is keyed as Outer$Inner.
     */
    private static String getClassName(Class c) {
        return c.getName();
    }

    /**
     * Clears both tables and re-registers every known page; a page not registered here is
     * unregistered after the next reset.
     */
    protected static void resetRegistry() {
        if (pageIds == null) {
            pageIds = new HashMap<>();
        }
        pageIds.clear();

        if (pageNames == null) {
            pageNames = new HashMap<>();
        }
        pageNames.clear();

        register(YGHomeActivity.class, "ap_tabClick", "AppTab点击");

    }


    private static void register(Class context, String id, String name) {
        if (pageIds == null) {
            pageIds = new HashMap<>();
        }

        if (pageNames == null) {
            pageNames = new HashMap<>();
        }

        // In debug builds a class already present raises a toast when it has no registerPushPage
        // entry or when its registerPushPage name equals the new name; in every build the new
        // values then overwrite the old, so the last registration wins.
        if (YGApplication.getInstance().isDebug()) {
            boolean hasClassName = false;
            if (pageIds.containsKey(getClassName(context)) || pageNames.containsKey((getClassName(context)))) {
                if (registeredPageIds.containsKey(getClassName(context))) {
                    String hasName = registeredPageNames.get(getClassName(context));
                    if (!TextUtils.isEmpty(hasName) && hasName.equals(name)) {
                        hasClassName = true;
                    }
                } else {
                    hasClassName = true;
                }
                if (hasClassName) {
                    ToastUtils.showToast(YGApplication.getInstance(), context.getName() + "被重复注册!!!!!!");
                }
            }
        }


        pageIds.put(getClassName(context), id);
        pageNames.put(getClassName(context), name);
    }

    /**
     * Affects only what register's duplicate check reports, not what getPageId or getPageName
     * return.
     */
    private static void registerPushPage(Class context, String id, String name) {
        if (registeredPageIds == null) {
            registeredPageIds = new HashMap<>();
        }

        if (registeredPageNames == null) {
            registeredPageNames = new HashMap<>();
        }

        registeredPageIds.put(getClassName(context), id);
        registeredPageNames.put(getClassName(context), name);
    }

}
