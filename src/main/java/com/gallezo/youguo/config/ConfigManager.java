/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * setters. Before each read or write, the key's expected type is looked up in a map built by
 * reflection from ConfigConstants' SharedField annotations. A mismatch throws ApiException in
 * debug builds and is only logged otherwise. Each successful put commits synchronously and then
 * posts a CONFIG_CHANGED event carrying the key. onLogout removes the keys flagged for clearing,
 * expanding each dynamic prefix against the keys currently stored.
 */
package com.gallezo.youguo.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.exception.ApiException;
import com.gallezo.youguo.annotation.SharedField;
import com.gallezo.youguo.util.LogController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @类描述: APP配置管理器，允许保存配置信息，配置信息有默认值，有数据格式限制。
 */
public class ConfigManager {
    private static final String TAG = "WIKConfigManager";
    /**
     * Every method opens the file by this name, so renaming it would leave existing stored values
     * unreachable.
     */
    private static final String PREFS_NAME = "wik_kashen";
    /**
     * Static cache shared by all calls; it is filled on first use and reused while non-empty.
     */
    private static Map<String, Class> keyTypeMap;
    /**
     * Created on the first getInstance call.
     */
    private static ConfigManager instance;

    /**
     * 检查键值与数据格式是否匹配，私有方式。
     *
     * @param key       键
     * @param valueType 值的类型
     * @note 非哈希表存在的配置项不受数据格式限制。此方法主要是防止不同类型覆盖的。
     */
    private void checkValueType(String key, Class valueType) {
        LogController.debugWithTag(TAG, "checkValueType() key = " + key + " , valueType = " + valueType);
        final Map<String, Class> map = getKeyTypeMap();
        LogController.debugWithTag(TAG, "checkValueType() keyTypeMap = " + map.size());
        // Keys not declared in ConfigConstants, including full dynamic keys such as
        // "Countdown_home", return null here and are not checked.
        final Class type = map.get(key);
        if (type == null) {
            LogController.debugWithTag(TAG, "this key is not in WIKConfigManager, key = " + key);
            return;
        }

        // Class identity comparison: for example, putInt(KEY_CHANNEL, 1) compares Integer with the
        // declared String and fails.
        if (type != valueType) {
            // In a release build the mismatch is only logged and the caller goes on to read or
            // write with the wrong type.
            if (YGApplication.getInstance().isDebug()) {
                throw new ApiException(TAG + ".checkValueType(key, valueType)," +
                        "valueType is error, Key = "
                        + key + ", valueType = " + valueType.getSimpleName() + ".");
            } else {
                LogController.errorWithTag(TAG, TAG + ".checkValueType(key, valueType)," +
                        "valueType is error, Key = "
                        + key + ", valueType = " + valueType.getSimpleName() + ".");
            }
        }
    }

    /**
     * 获取本程序存储的全部键值
     *
     * @return 全部键值
     */
    private Set<String> getAllKeys() {
        SharedPreferences prefs = YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the key set of the getAll() result, which reflects the file's contents at the
        // moment of the call.
        return prefs.getAll().keySet();
    }

    /**
     * 获取常量表
     *
     * @return 映射表
     */
    private Map<String, Class> getKeyTypeMap() {
        if (keyTypeMap != null && keyTypeMap.size() > 0) {
            LogController.debugWithTag(TAG, "getAllFiledValueAndType() mMapConfigKeyType 为空");
            return keyTypeMap;
        }

        if (keyTypeMap == null) {
            keyTypeMap = new HashMap<>();
        }

        // Reached when the map is null or empty, so the rebuild starts from nothing; if no field
        // qualified, the scan repeats on every call.
        keyTypeMap.clear();
        // getDeclaredFields includes the protected prefixes and the private TAG, so setAccessible
        // is needed before reading them.
        final Field[] fields = ConfigConstants.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            final SharedField configKey = field.getAnnotation(SharedField.class);
            // Skips fields without SharedField, such as TAG, and any non-String field.
            if (configKey == null || field.getType() != String.class) {
                continue;
            }

            try {
                // The argument is ignored because these fields are static.
                String constant = String.valueOf(field.get(String.class));
                keyTypeMap.put(constant, configKey.value());
            } catch (IllegalAccessException e) {
                LogController.error(e.getLocalizedMessage());
            }
        }

        return keyTypeMap;
    }

    /**
     * 获取单实例对象。
     *
     * @return ConfigManager
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    /**
     * 获取登出后需要清除的数据列表
     *
     * @return KEY 列表
     */
    private ArrayList<String> getNeedClearOnLogoutList() {
        LogController.debugWithTag(TAG, "getNeedClearOnLogoutList()");
        ArrayList<String> needClearOnLogoutList = new ArrayList<>();
        final Field[] fields = ConfigConstants.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            final SharedField configKey = field.getAnnotation(SharedField.class);
            // Only fields marked isClearOnLogout contribute keys.
            if (configKey == null || field.getType() != String.class || !configKey.isClearOnLogout()) {
                continue;
            }

            try {
                String constant = (String) field.get(String.class);
                // A dynamic prefix is matched by substring against every stored key: a stored
                // "Countdown_home" is collected for "Countdown_". The stored keys are re-read for
                // each dynamic field.
                if (configKey.isDynamic()) {
                    final Set<String> keys = getAllKeys();
                    for (String key : keys) {
                        if (key.contains(constant)) {
                            needClearOnLogoutList.add(key);
                        }
                    }
                } else {
                    // A fixed key is added even if it is not stored; removing an absent key
                    // changes nothing.
                    needClearOnLogoutList.add(constant);
                }
            } catch (IllegalAccessException e) {
                LogController.errorWithTag(TAG, "getNeedClearOnLogoutList() e = " + e.toString());
            }
        }

        return needClearOnLogoutList;
    }

    /**
     * 初始化数据库，如若没有则创建。
     */
    private void initPrefs() {
        // Opens the file and applies an empty edit when the singleton is created.
        SharedPreferences.Editor editor = YGApplication.getInstance().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.apply();
    }

    /**
     * 通知数据改变，属于私有方法。
     *
     * @param key 键
     */
    private void notifyChanged(String key) {
        LogController.debugWithTag(TAG, "notifyChanged() key = " + key);
        // Listeners receive only the key, so they must read the new value back through a getter.
        EventManager.post(new EventEntity<>(String.class, EventType.CONFIG_CHANGED, key));
    }

    /**
     * 清除缓存数据
     */
    public void clearCache() {
        // Only logs; no cache is cleared.
        LogController.debugWithTag(TAG, "clearCache() ");
    }

    /**
     * 获取布尔值，默认返回defaultValue。
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 对应的值，默认。
     * @note 若某个KEY类型被修改前后都是布尔值类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        // An empty or null key returns the default at once, before any type check.
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        // Runs before the read, so in a debug build a declared key of another type throws here.
        checkValueType(key, Boolean.class);
        SharedPreferences prefs = YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            result = prefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            LogController.errorWithTag(TAG, "getBoolean- key = " + key + ", failed " + e.toString());
        }

        return result;
    }

    /**
     * 获取数字值，默认返回defaultValue。
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 对应的值，默认。
     * @note 若某个KEY类型被修改前后都是整型类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        // Only keys declared with Integer, such as the new-message counts, pass this check.
        checkValueType(key, Integer.class);
        SharedPreferences prefs = YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            result = prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            LogController.errorWithTag(TAG, "getInt- key = " + key + ", failed " + e.toString());
        }

        return result;
    }

    /**
     * 获取数字值，默认返回defaultValue。
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 对应的值，默认。
     * @note 若某个KEY类型被修改前后都是长整型类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public long getLong(String key, long defaultValue) {
        long result = defaultValue;
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        // Every key declared in ConfigConstants has a String, Boolean or Integer type, so a
        // declared key fails here; only undeclared keys pass unchecked.
        checkValueType(key, Long.class);
        SharedPreferences prefs = YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            result = prefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            LogController.errorWithTag(TAG, "getLong- key = " + key + ", failed " + e.toString());
        }

        return result;
    }

    /**
     * 获取字符串值，默认返回defaultValue。
     *
     * @param key          关键字
     * @param defaultValue 默认值
     * @return 对应的值，默认。
     * @note 若某个KEY类型被修改前后都是字符串类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public String getString(String key, String defaultValue) {
        String result = defaultValue;
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        checkValueType(key, String.class);
        SharedPreferences prefs = YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A null defaultValue can come back as null when the key is absent.
            result = prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            LogController.errorWithTag(TAG, "getString- key = " + key + ", failed " + e.toString());
        }

        return result;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ConfigManager() {
        initPrefs();
    }

    /**
     * 登出后等需要清除配置信息的操作调用
     */
    public void onLogout() {
        final ArrayList<String> needClearOnLogoutList = getNeedClearOnLogoutList();
        LogController.debugWithTag(TAG, "onLogout() needClearOnLogoutList() = " +
                (needClearOnLogoutList == null ? "" : needClearOnLogoutList.toString()));
        // The editor is opened only when at least one key is collected; removals are applied
        // asynchronously and, unlike puts, post no change event.
        if (needClearOnLogoutList != null && needClearOnLogoutList.size() >= 1) {
            SharedPreferences.Editor editor = YGApplication.getInstance().
                    getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            final Iterator<String> iterator = needClearOnLogoutList.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    editor.remove(key);
                }
            }

            editor.apply();
        }
    }

    /**
     * 设置布尔值
     *
     * @param key   关键字
     * @param value 对应的值
     * @note 若某个KEY类型被修改前后都是布尔类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        checkValueType(key, Boolean.class);
        SharedPreferences.Editor editor = YGApplication.getInstance().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether it succeeded, so the change event is
        // posted only after the value is saved.
        if (editor.commit()) {
            notifyChanged(key);
        }
    }

    /**
     * 设置数字值
     *
     * @param key   关键字
     * @param value 对应的值
     * @note 若某个KEY类型被修改前后都是整型类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        checkValueType(key, Integer.class);
        SharedPreferences.Editor editor = YGApplication.getInstance().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // As in putBoolean, a failed commit skips the event.
        if (editor.commit()) {
            notifyChanged(key);
        }
    }

    /**
     * 设置长整型数字值
     *
     * @param key   关键字
     * @param value 对应的值
     * @note 若某个KEY类型被修改前后都是长整形类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Same type rule as getLong: only keys not declared in ConfigConstants pass without an
        // error.
        checkValueType(key, Long.class);
        SharedPreferences.Editor editor = YGApplication.getInstance().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        if (editor.commit()) {
            notifyChanged(key);
        }
    }

    /**
     * 设置字符串值
     *
     * @param key   关键字
     * @param value 对应的值
     * @note 若某个KEY类型被修改前后都是字符串类型，可能会被错误地获取，且无任何提示。
     * 强调，必须匹配类型，否则读取不到！！
     */
    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        checkValueType(key, String.class);
        SharedPreferences.Editor editor = YGApplication.getInstance().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // With the Android editor, putting a null value removes the key; the change event is still
        // posted.
        editor.putString(key, value);
        if (editor.commit()) {
            notifyChanged(key);
        }
    }
}
