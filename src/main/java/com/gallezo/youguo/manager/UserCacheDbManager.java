/*
 * Stores and reads lists of objects in a per-user cache through DbManager, keyed by class, an
 * optional tag and the current login user id. That id is fetched from LoginUserDbUtils on every
 * read and write. Reads return null when nothing, or an empty list, is stored. Writes copy the
 * data, stamp the current time and an expiry of now plus the max age, and pass the entry to
 * DbManager. Write methods are synchronized on the single instance, and expired entries are
 * cleared on a background thread.
 */
package com.gallezo.youguo.manager;

import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.UserCacheDataEntity;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class UserCacheDbManager {

    private static final String TAG = "YGUserCacheDbManager";
    private static UserCacheDbManager instance;

    /**
     * 48 hours in milliseconds: 48 × 3600 × 1000 = 172800000.
     */
    public static final long DEFAULT_MAX_AGE = 172800000;//默认的缓存时间48小时
    /**
     * With a max age of 0, the stored expiry comes out equal, or within a few milliseconds, to the
     * cache time.
     */
    public static final long NO_MAX_AGE = 0;

    private UserCacheDbManager() {
    }

    public static UserCacheDbManager getInstance() {
        if (instance == null) {
            instance = new UserCacheDbManager();
        }
        return instance;
    }


    /**
     * Runs the cleanup on a new thread so clearExpired returns at once. Each call starts another
     * thread.
     */
    private void startClearThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbManager.getInstance().clearUserCacheTimeout();
            }
        }).start();
    }

    /**
     * Builds a key scoped to the current user: user id 42 with prefix bbs_thread_read_state gives
     * 42-bbs_thread_read_state. Calling LoginUserDbUtils.getInstance here also reloads the login
     * user from DbManager. A null or empty prefix returns an empty string.
     */
    public static String buildKey(String prefix){
        if (TextUtils.isEmpty(prefix)) return "";
        return LoginUserDbUtils.getInstance().getUserId() + "-" + prefix;
    }

//region search

    public <T> ArrayList<T> findAll(Class<T> clazz, String tag) {
        LogController.logInfoWithTag(TAG, "findAll() " + clazz + "-[" + tag + "]");
        return findAllWithMaxAge(clazz, tag, NO_MAX_AGE);
    }

    /**
     * Hands the timeout to DbManager unchanged. A missing entry, a null list and an empty list all
     * come back as null, so callers must check for null but need no isEmpty check.
     */
    public <T> ArrayList<T> findAllWithMaxAge(Class<T> clazz, String tag, long timeout) {
        LogController.logInfoWithTag(TAG, "findAll() " + clazz + "-[" + tag + "]");
        String userId = LoginUserDbUtils.getInstance().getUserId();
        UserCacheDataEntity<T> cacheData = DbManager.getInstance().getUserCacheData(clazz, tag, userId, timeout);
        if (cacheData != null && cacheData.getDataList() != null && !cacheData.getDataList().isEmpty()) {
            return cacheData.getDataList();
        }
        return null;
    }

    public ArrayList<String> findAllStrings(String tag) {
        LogController.logInfoWithTag(TAG, "findAllString() [" + tag + "]");
        return findAllWithMaxAge(String.class, tag, NO_MAX_AGE);
    }

    /**
     * Passes a null tag, the same tag that saveAll stores under.
     */
    public <T> T findFirst(Class<T> clazz) {
        LogController.logInfoWithTag(TAG, "findFirst() " + clazz);
        return findFirstWithMaxAge(clazz, null, NO_MAX_AGE);
    }

    public <T> T findFirstWithTag(Class<T> clazz, String tag) {
        LogController.logInfoWithTag(TAG, "findFirst() " + clazz + "-[" + tag + "]");
        return findFirstWithMaxAge(clazz, tag, NO_MAX_AGE);
    }


    /**
     * Returns only the first element of the stored list. It returns null under the same conditions
     * as findAllWithMaxAge.
     */
    public <T> T findFirstWithMaxAge(Class<T> clazz, String tag, long timeout) {
        LogController.logInfoWithTag(TAG, "findFirst() " + clazz + "-[" + tag + "]");
        String userId = LoginUserDbUtils.getInstance().getUserId();
        UserCacheDataEntity<T> cacheData = DbManager.getInstance().getUserCacheData(clazz, tag, userId, timeout);
        if (cacheData != null && cacheData.getDataList() != null && !cacheData.getDataList().isEmpty()) {
            return cacheData.getDataList().get(0);
        }
        return null;
    }


//endregion

//region save or update


    public void clearExpired() {
        startClearThread();
    }

    /**
     * A null or empty varargs array becomes an empty list. saveOrUpdate then saves the entry with
     * no data list set.
     */
    public synchronized <T> void saveAll(Class<T> clazz, long maxAge, T... datas) {
        ArrayList<T> dataList = new ArrayList<>();
        if (datas != null && datas.length > 0) {
            dataList.addAll(Arrays.asList(datas));
        }
        saveOrUpdate(clazz, false, null, maxAge, dataList);
    }

    public synchronized <T> void saveAllWithTagAndMaxAge(Class<T> clazz, String tag, long maxAge, T... datas) {
        ArrayList<T> dataList = new ArrayList<>();
        if (datas != null && datas.length > 0) {
            dataList.addAll(Arrays.asList(datas));
        }
        saveOrUpdate(clazz, false, tag, maxAge, dataList);
    }

    /**
     * Uses DEFAULT_MAX_AGE and passes datas on as is; saveOrUpdate makes the copy.
     */
    public synchronized <T> void saveListWithTag(Class<T> clazz, String tag, ArrayList<T> datas) {
        saveOrUpdate(clazz, false, tag, DEFAULT_MAX_AGE, datas);
    }

    public synchronized <T> void saveAllWithTag(Class<T> clazz, String tag, T... datas) {
        saveAllWithTagAndMaxAge(clazz, tag, DEFAULT_MAX_AGE, datas);
    }


    /**
     * The isString flag only suppresses the warning toast for String and boxed types. With it
     * false, such a class shows the toast and is then saved anyway.
     */
    public synchronized <T> void saveOrUpdate(Class<T> clazz, boolean isString, String tag, long maxAge, ArrayList<T> datas) {
        if (clazz == null) {
            LogController.warnWithTag(TAG, "saveOrUpdate() failed, class type can not null");
            return;
        }

        if (!isString && (clazz == String.class
                || clazz == Boolean.class
                || clazz == Character.class

                || clazz == Byte.class
                || clazz == Short.class
                || clazz == Integer.class
                || clazz == Long.class

                || clazz == Float.class
                || clazz == Double.class
        )) {
            ToastUtils.showToast(YGApplication.getInstance(), "Don't used the base type [" + clazz.getName() + "]");
        }

        LogController.logInfoWithTag(TAG, "saveOrUpdate() " + clazz + "-[" + tag + "]-" + maxAge + ", data = " + datas);
        UserCacheDataEntity<T> userCacheData = new UserCacheDataEntity<>();
        userCacheData.setUserId(LoginUserDbUtils.getInstance().getUserId());
        userCacheData.setCacheTime(System.currentTimeMillis());
        userCacheData.setMaxAge(maxAge);
        // Example: at time t, a maxAge of DEFAULT_MAX_AGE stores expires as t + 172800000, and
        // NO_MAX_AGE stores about t. currentTimeMillis is read twice, so cacheTime and expires
        // minus maxAge may differ by a few milliseconds.
        userCacheData.setExpires(maxAge + System.currentTimeMillis());
        userCacheData.setTag(tag);
        // The list is copied, so later changes to the caller's list do not reach the entity. Null
        // or empty data leaves the list unset.
        if (datas != null && !datas.isEmpty()) {
            ArrayList<T> dataList = new ArrayList<>();
            dataList.addAll(datas);
            userCacheData.setDataList(dataList);
        }
        DbManager.getInstance().saveOrUpdateUserCacheData(userCacheData, clazz);
    }

    /**
     * Passes isString as true, so a String list skips the toast, and saves with NO_MAX_AGE.
     */
    public synchronized <T> void saveOrUpdateStrings(String tag, ArrayList<String> datas) {
        LogController.logInfoWithTag(TAG, "saveOrUpdateString() " + tag + "-[" + datas + "]");
        saveOrUpdate(String.class, true, tag, NO_MAX_AGE, datas);
    }


//endregion


}
