/*
 * Wraps the JPush SDK in a lazily created singleton that registers this device's alias and tags
 * and reports push events. init stores the context, builds an MD5 alias from the logged-in user id
 * and a tag set from host type, channel, version and locally saved tags, then starts the SDK,
 * installs a result listener on the shared receiver and submits tags and alias. Results come back
 * through that listener: failures are resent one second later with an incremented retry count, and
 * confirmed values are cached in tagsByKey and aliasByKey under KEY_JPUSH and announced with an
 * UPDATE event. init must run first, because every SDK call here uses the stored context.
 */
package com.gallezo.youguo.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.google.gson.Gson;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.YGJPushMessageReceiver;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 推送工具类
 */
public class PushManager {
    private static final String PUSH_TYPE = "jPush";
    private static final String TAG = "YGPushManager";
    public static final String KEY_JPUSH = "Key_Jpush";
    private static PushManager instance;
    private Context context;
    /**
     * Static and read again by the alias retry, so a retry sends the latest alias built by init or
     * refreshPushAliasAndTags, not the alias captured when the listener was registered.
     */
    private static String currentAlias = "";

    /**
     * 使用接受广播的方式处理
     */
    private YGJPushMessageReceiver receiver;
    /**
     * 缓存的推送注册id
     */
    private String registrationId = "";

    private PushManager() {
    }

    /**
     * Both counters also serve as the sequence number passed to the SDK; they return to 0 after a
     * result that is not retried, or when refreshPushAliasAndTags runs.
     */
    int tagRetryCount = 0;
    int aliasRetryCount = 0;

    /**
     * 注册到Jpush后的回调，失败时延迟重试
     */
    private void registerCallbackListener(final String jAlias, final Set<String> jpushTags) {
        LogController.logInfoWithTag(TAG, "setJPushAliasAndTagsCallBackListener()  jpushTags = " + (jpushTags == null ? " is null." : jpushTags.size()) + " jAlias = " + jAlias);
        receiver = YGJPushMessageReceiver.getInstance();
        receiver.setListener(new YGJPushMessageReceiver.OperatorListener() {
            @Override
            public void onTagResult(JPushMessage jPushMessage) {
                LogController.logInfoWithTag(TAG, "onTagOperatorResult() message = " + jPushMessage.toString());
                // A failure at counts 0 through 5 schedules a retry with count 1 through 6; a
                // failure at count 6 falls to the else branch, which resets the counter and caches
                // nothing, so one submission is retried at most six times.
                if (jPushMessage.getErrorCode() != 0 && tagRetryCount <= 5) {
                    if (tagRetryCount <= 5) {
                        // A Handler created without a looper argument binds to the calling thread,
                        // so this callback must run on a thread that has a Looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tagRetryCount++;
                                // Prefers the tag set cached by createPushTags over the captured
                                // set, so a retry sends the newest tags; the counter is
                                // incremented first so each retry carries a new sequence.
                                setJpushTags(tagsByKey != null && tagsByKey.get(KEY_JPUSH) != null ? tagsByKey.get(KEY_JPUSH) : jpushTags, tagRetryCount);
                            }
                        }, 1000);
                    }
                } else {
                    tagRetryCount = 0;
                    if (tagsByKey == null) {
                        tagsByKey = new HashMap<>();
                    }
                    // The else branch also runs after retries are exhausted, so caching and the
                    // UPDATE event are gated on a zero error code here.
                    if (jPushMessage != null && jPushMessage.getErrorCode() == 0 && jPushMessage.getTags() != null) {
                        tagsByKey.put(KEY_JPUSH, jPushMessage.getTags());
                        //注册成功后发送更新Push列表的消息
                        EventManager.post(new EventEntity<>(PushManager.class, EventType.UPDATE, ""));
                    }
                }
            }

            @Override
            public void onAliasResult(JPushMessage jPushMessage) {
                LogController.logInfoWithTag(TAG, "onAliasOperatorResult()" + "message = " + jPushMessage.toString());
                if (jPushMessage.getErrorCode() != 0 && aliasRetryCount <= 5) {
                    if (aliasRetryCount <= 5) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aliasRetryCount++;
                                setJpushAlias(currentAlias, aliasRetryCount);
                            }
                        }, 1000);
                    }
                } else {
                    aliasRetryCount = 0;
                    if (aliasByKey == null) {
                        aliasByKey = new HashMap<>();
                    }
                    // Unlike the tag branch, this checks only that an alias is present before
                    // caching it.
                    if (jPushMessage != null && jPushMessage.getAlias() != null) {
                        aliasByKey.put(KEY_JPUSH, jPushMessage.getAlias());
                        //注册成功后发送更新Push列表的消息
                        EventManager.post(new EventEntity<>(PushManager.class, EventType.UPDATE, ""));
                    }
                }

            }
        });
    }


    /**
     * 根据用户id生成推送别名(md5)，测试环境加上test前缀
     *
     * @return
     */
    private String buildAlias() {
        // The test prefix makes test and production aliases differ for the same user id once
        // hashed.
        String jAlias = YGApplication.getInstance().getHostType() == HostManager.HostType.TEST ? "test" + LoginUserDbUtils.getInstance().getUserId() : LoginUserDbUtils.getInstance().getUserId();
        return Md5Utils.getStringMd5(jAlias);
    }

    /**
     * 给设备打上标签
     *
     * @param extraTags
     * @return
     */
    private Set<String> createPushTags(ArrayList<String> extraTags) {
        LogController.logInfoWithTag(TAG, "createPushTags() " + (extraTags == null ? " is null." : extraTags.size()));
        Set<String> set = new HashSet<>();
        // Example: on production with channel "ch" and version "1.2", the base tags are "product",
        // "ch", "1.2" and "1.2ch"; extra tags equal to any of these collapse because the result is
        // a set.
        if (YGApplication.getInstance().getHostType() == HostManager.HostType.PRO) {
            set.add("product");
        } else {
            set.add("test");
        }
        set.add(YGApplication.getInstance().getChannel());//增加渠道的标签
        set.add(YGApplication.getInstance().getVersionName());//增加设备id的标签
        set.add(YGApplication.getInstance().getVersionName() + YGApplication.getInstance().getChannel());//增加设备id和渠道标签组合
        //添加精准推送标签
        if (extraTags != null && extraTags.size() > 0) {
            set.addAll(extraTags);
        }
        // Overwrites the cached set before the server confirms it, which is what the tag retry
        // then resends.
        if (tagsByKey != null) {
            tagsByKey.put(KEY_JPUSH, set);
        }
        LogController.logInfoWithTag(TAG, "createPushTags()  tags = " + set.size());
        return set;
    }

    public static PushManager getInstance() {
        if (null == instance) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * jpush初始化
     *
     * @param pushTags
     */
    private void initJPush(Context context, String pushAlias, Set<String> pushTags) {
        LogController.logInfoWithTag(TAG, "initJPush() pushAlias = " + pushAlias + " pushTags = " + (pushTags == null ? "" : pushTags.size()));
        JPushInterface.setDebugMode(YGApplication.getInstance().isDebug()); // 设置开启日志,发布时请关闭日志
        // Uses the field, not the parameter, so init must assign this.context before calling here.
        JPushInterface.init(this.context);
        JPushInterface.requestPermission(context);
        JPushInterface.setStatisticsEnable(false);
        //注册回调的接口
        registerCallbackListener(pushAlias, pushTags);
        setJpushTags(pushTags, tagRetryCount);
        setJpushAlias(pushAlias, aliasRetryCount);
    }

    /**
     * 注册id到服务器进行绑定
     */
    public void registerPushId() {
        LogController.logInfoWithTag(TAG, "requestMessageRegisterPushID()");
        // Does nothing unless a registration id is cached and a user is logged in.
        if (!TextUtils.isEmpty(getCachedRegistrationId())) {
            if (LoginUserDbUtils.getInstance().isLoggedIn()) {
                // 通知到服务器,绑定应用和用户
                new RequestManager().requestMessageRegisterPushID(getCachedRegistrationId(), PUSH_TYPE, null);
            }
        }
    }

    /**
     * 推送是否停止，true 为被停止
     *
     * @return
     */
    public boolean isPushStopped() {
        LogController.logInfoWithTag(TAG, "isPushStopped()");
        // false 为正常，true 为被停止
        return JPushInterface.isPushStopped(context);
    }

    /**
     * 恢复推送,取消silence
     */
    public void resumePush() {
        LogController.logInfoWithTag(TAG, "resumePush()");
        // Resumes only when the SDK reports push as stopped.
        if (!isPushStopped()) {
            return;
        }
        JPushInterface.resumePush(context);
    }

    /**
     * 设置推送别名到服务器
     */
    public void setJpushAlias(String jAlias, int sequence) {
        LogController.logInfoWithTag(TAG, "setJpushAlias()  jAlias = " + jAlias);
        // The sequence passed here is the caller's retry count.
        JPushInterface.setAlias(context, sequence, jAlias);
    }

    /**
     * 设置推送标签到服务器
     */
    public synchronized void setJpushTags(Set<String> jpushTags, int sequence) {
        LogController.logInfoWithTag(TAG, "setJpushTags()  setJpushTags = " + (jpushTags == null ? " is null." : jpushTags.size()));
        JPushInterface.setTags(context, sequence, jpushTags);
    }


    /**
     * 缓存设备的推送id
     *
     * @return
     */
    public String getCachedRegistrationId() {
        // Checks the in-memory value, then the "push_jp" config entry, which is copied into the
        // field when non-empty; returns "" when both are empty.
        if (!TextUtils.isEmpty(registrationId)) {
            return registrationId;
        }
        String registrationId = ConfigManager.getInstance().getString("push_jp", "");
        if (!TextUtils.isEmpty(registrationId)) {
            this.registrationId = registrationId;
            return registrationId;
        }
        return "";
    }


    public void init(Context context) {
        LogController.logInfoWithTag(TAG, "init()");
        this.context = context;
        // The alias is stored before initJPush so later alias retries read this value.
        currentAlias = buildAlias();
        initJPush(context, currentAlias, createPushTags(queryLocalTags()));
    }

    /**
     * 更新服务端的alias和tags
     */
    public void refreshPushAliasAndTags() {
        LogController.logInfoWithTag(TAG, "refreshPushAliasAndTags()");
        currentAlias = buildAlias();
        // Resetting the counters lets a refresh get a full set of retries even if earlier attempts
        // used some up.
        aliasRetryCount = 0;
        tagRetryCount = 0;
        registerPushId();
        setJpushAlias(currentAlias, aliasRetryCount);
        setJpushTags(createPushTags(queryLocalTags()), tagRetryCount);
    }

    /**
     * 清除alias
     */
    public void deleteAlias() {
        // Uses sequence 0 and leaves aliasByKey unchanged.
        JPushInterface.deleteAlias(context, 0);
    }

    /**
     * 发送推送通知 mNotificationManager
     *
     * @param entity
     */
    public void handleMessage(MessageEntity entity) {
        //统计推送数据
        AnalyticsManager.getInstance().onPushMessageReceived(context, entity);
        //发送推送
        NotificationHelper.getInstance(context).showMessageNotify(context, entity);
    }

    /**
     * 为服务器统计提供接口上传数据，更新服务器状态
     *
     * @param entity
     */
    public void reportNotificationOpened(MessageEntity entity) {
        // A null entity is ignored rather than reported.
        if (entity == null) {
            return;
        }
        JPushInterface.reportNotificationOpened(context, entity.getPushId());
    }

    /**
     * 获取别名
     *
     * @return
     */
    public Map getAliasMap() {
        // Yields "" under KEY_JPUSH until an alias has been confirmed by the listener.
        String alias = "";
        if (aliasByKey != null && aliasByKey.containsKey(KEY_JPUSH)) {
            alias = aliasByKey.get(KEY_JPUSH);
        }
        Map aliasMap = new HashMap();
        aliasMap.put(KEY_JPUSH, alias);
        return aliasMap;
    }

    /**
     * 获取注册id
     *
     * @return
     */
    public Map getRegistrationIdMap() {
        Map map = new HashMap();
        // Asks the SDK each time instead of using getCachedRegistrationId.
        map.put(KEY_JPUSH, JPushInterface.getRegistrationID(context));
        return map;
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    public Map getConnectionStateMap() {
        Map map = new HashMap();
        map.put(KEY_JPUSH, JPushInterface.getConnectionState(context));
        return map;
    }

    /**
     * Returns the live map, so callers see later updates made by the listener and createPushTags.
     */
    public Map getTagMap() {
        return tagsByKey;
    }

    /**
     * Both maps start non-empty-capable and non-null; the null checks elsewhere only matter if
     * they are later set to null.
     */
    Map<String, Set<String>> tagsByKey = new HashMap<>();
    Map<String, String> aliasByKey = new HashMap<>();

    /**
     * 收到通知要打印收到的消息，给观察列表赋值
     *
     * @param receiverMsg
     */
    public void postReceiverMessage(String receiverMsg) {
        LogController.logInfoWithTag(TAG, "printReceiverMsg()  receiverMsg = " + receiverMsg);
        //发送插入Push列表的消息
        EventManager.post(new EventEntity<String>(PushManager.class, EventType.INSER, receiverMsg));
    }

    /**
     * 读取本地存储的推送标签
     */
    private ArrayList<String> queryLocalTags() {
        LogController.logInfoWithTag(TAG, "queryLocalTags() ");
        ArrayList<String> list = null;
        try {
            // A missing "key_push_tag" entry yields "" which Gson parses to null, and malformed
            // JSON is swallowed, so both cases return null and createPushTags adds no extra tags.
            list = (new Gson()).fromJson(ConfigManager.getInstance().getString("key_push_tag", ""), ArrayList.class);
        } catch (Exception e) {
        }
        LogController.logInfoWithTag(TAG, "queryLocalTags()  local = " + (list == null ? " is null." : list.size()));
        return list;
    }
}
