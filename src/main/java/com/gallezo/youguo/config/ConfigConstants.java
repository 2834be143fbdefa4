/*
 * Defines the preference keys used by ConfigManager, each as a String constant tagged with
 * SharedField to give its stored value type, whether logout removes it, and whether it is a
 * dynamic prefix. ConfigManager reads these fields by reflection to build its key-to-type map and
 * its list of keys to clear on logout. A dynamic prefix is never stored alone: the three helper
 * methods append a suffix to form the real key, and logout removes every stored key that contains
 * the prefix.
 */
package com.gallezo.youguo.config;

import com.gallezo.youguo.annotation.SharedField;

/**
 * @类描述: 配置文件的Key
 */
public class ConfigConstants {
    /**
     * Has no SharedField annotation, so the reflective scans in ConfigManager skip it.
     */
    private static final String TAG = "YGConfigConstants";

    /**
     * Declared as String, so only the String getters and setters pass ConfigManager's type check
     * for this key; logout keeps it.
     */
    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String KEY_ALL_HOST_API = "key_all_host_api";

    /**
     * Only this bare prefix goes into the key-type map, so a full key such as "app_host_type_3" is
     * not found there and skips the type check.
     */
    @SharedField(isClearOnLogout = false, isDynamic = true, value = String.class)
    protected final static String APP_HOST_TYPE_PREFIX = "app_host_type_";

    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String KEY_CHANNEL = "key_channel";

    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String KEY_CHANNEL_ENG_MODE = "key_channel_eng_mode";

    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String KEY_PUSH_JP = "push_jp";

    //用户首次检查隐私协议
    @SharedField(isClearOnLogout = false, isDynamic = false, value = Boolean.class)
    public static final String KEY_PRIVACY_AGREEMENT_DIALOG_SHOW = "key_privacy_agreement_dialog_show";

    //首页热词配置key
    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String KEY_TAB_HOME_HOTWORD = "key_tab_home_hotword";

    //用户上次登录账号
    @SharedField(isClearOnLogout = false, isDynamic = false, value = String.class)
    public final static String USER_LAST_LOGIN_ACCOUNT = "user_last_login_account";

    //再登出后需要清除的KEY
    //是否启动推送
    @SharedField(isClearOnLogout = true, isDynamic = false, value = Boolean.class)
    public final static String KEY_APP_PUSH_ENABLE = "key_app_push_enable";
    //内推标签
    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_PUSH_TAG = "key_push_tag";
    //新消息入口总数量
    @SharedField(isClearOnLogout = true, isDynamic = false, value = Integer.class)
    public final static String KEY_NEW_MESSAGE_TOTAL_COUNT = "key_new_message_total_count";
    //新回复数量
    @SharedField(isClearOnLogout = true, isDynamic = false, value = Integer.class)
    public final static String KEY_NEW_MESSAGE_INTERACTIVE_COUNT = "key_new_message_interactive_count";
    //系统消息数量
    @SharedField(isClearOnLogout = true, isDynamic = false, value = Integer.class)
    public final static String KEY_NEW_MESSAGE_SYSTEM_COUNT = "key_new_message_system_count";

    // 是否忽略发表贴子 notify提示
    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_SEND_THREAD_NOTIFY_REMIND = "key_send_thread_notify_remind";

    // 是否忽略发表问题 notify提示
    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_SEND_QUESTION_NOTIFY_REMIND = "key_send_question_notify_remind";

    // 是否忽略发表回答 notify提示
    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_SEND_ANSWER_NOTIFY_REMIND = "key_send_answer_notify_remind";

    // 是否忽略发表转让 notify提示
    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_SEND_SALE_NOTIFY_REMIND = "key_send_sale_notify_remind";

    /**
     * Dynamic and cleared on logout, so logout removes every stored key that contains "Countdown_"
     * anywhere, not only as a prefix.
     */
    @SharedField(isClearOnLogout = true, isDynamic = true, value = String.class)
    protected final static String COUNTDOWN_PREFIX = "Countdown_";

    @SharedField(isClearOnLogout = true, isDynamic = false, value = String.class)
    public final static String KEY_MESSAGE_HOME_NOTIFY_REMIND = "key_message_home_notify_remind";

    /**
     * Logout removes each stored key containing this prefix, whatever version suffix follows it.
     */
    @SharedField(isClearOnLogout = true, isDynamic = true, value = String.class)
    protected final static String UPDATE_MD5FAILED_PREFIX = "update_md5failed_";

    public static final String hostTypeKey(int host) {
        // For example, hostTypeKey(3) gives "app_host_type_3".
        return APP_HOST_TYPE_PREFIX + host;
    }

    public static final String md5FailedKey(String versionName) {
        // String concatenation turns a null versionName into the suffix "null".
        return UPDATE_MD5FAILED_PREFIX + versionName;
    }

    public static final String countdownKey(String tag) {
        // For example, countdownKey("home") gives "Countdown_home", which onLogout later matches
        // and removes.
        return COUNTDOWN_PREFIX + tag;
    }
}
