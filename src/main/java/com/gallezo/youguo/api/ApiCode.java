/*
 * Enumerates request identifiers, each holding a numeric code whose hundreds digit groups the
 * requests: 1xx user account, 2xx sending, 3xx forum lists and actions, 4xx search, 5xx messages,
 * 6xx common calls.
 */
package com.gallezo.youguo.api;

public enum  ApiCode {

    /**
     * Sentinel with -1, outside every hundreds range, so it cannot collide with a real request
     * code.
     */
    UNKNOWN(-1d),

    //用户账号
    USER_ACCOUNT_SMS_GET(101d),
    USER_LOGIN_SMS_SUBMIT(102d),
    USER_LOGIN_ACCOUNT_SUBMIT(103d),
    USER_ACCOUNT_UPDATE_PASSWORD(104d),
    USER_INFO(105d),
    USER_USERINFO_EDIT(106d),
    USER_ACCOUNT_LOGOUT(107d),
    USER_SETTING_PUSH_CONFIG(108d),
    USER_SETTING_PUSH_CONFIG_SUBMIT(109d),

    //发送部分
    SEND_THREAD(201d),
    SEND_QUESTION(202d),
    SEND_POST(203d),

    //BBS列表
    BBS_CHANNEL_LIST(301d),
    BBS_USER_FOLLOW_THREAD_LIST(302d),
    BBS_LIKE(303d),
    BBS_BAN(304d),
    BBS_REPORT(305d),
    BBS_THREAD_DELETE(306d),
    BBS_POST_DELETE(307d),
    BBS_QUESTION_DELETE(308d),
    BBS_TOPIC_HOT_TOPIC_LIST(309d),
    BBS_THREAD_RECOMMEND_LIST(310d),
    BBS_THREAD_SALE_LIST(311d),
    BBS_THREAD_CHANNEL_LIST(312d),
    BBS_QUESTION_WITH_ANSWER_LIST(313d),
    BBS_QUESTION_LIST(314d),
    BBS_USER_FOLLOW_GROUP_LIST(315d),
    BBS_GROUP_LIST(316d),
    BBS_GROUP_DETAILS(317d),
    BBS_USER_THREAD_LIST(318d),
    BBS_USER_REPLY_LIST(319d),
    BBS_USER_QUESTION_LIST(320d),
    BBS_USER_FOLLOW_QUESTION_LIST(321d),
    BBS_USER_FOLLOW_TOPIC_LIST(322d),
    BBS_FOLLOW(323d),
    BBS_THREAD_RECOMMEND_SENDRESULT_LIST(324d),
    BBS_TOPIC_LIST(325d),
    BBS_TOPIC_DETAILS(326d),
    BBS_TOPIC_THREAD_LIST(327d),
    BBS_QUESTION_DETAILS(328d),
    BBS_QUESTION_THREAD_LIST(329d),
    BBS_THREAD_DETAILS(330d),
    BBS_THREAD_POST_LIST(331d),
    BBS_THREAD_POST_REPLY_LIST(332d),
    BBS_THREAD_FAVORITE(333d),
    BBS_GROUP_THREAD_LIST(334d),
    BBS_GROUP_SEND_GROUP_LIST(335d),
    BBS_THREAD_POST_DETAILS(336d),

    //搜索
    SEARCH_HOTWORDS_LIST(401d),
    SEARCH_THREAD_LIST(402d),
    SEARCH_GROUP_LIST(403d),
    SEARCH_TOPIC_LIST(404d),

    //消息列表
    MESSAGE_REGISTER_PUSHID(501d),
    MESSAGE_NEWS_QUERY(502d),
    MESSAGE_USER_LIST(503d),
    MESSAGE_SYSTEM_LIST(504d),

    //通用API
    CHECK_VERSION(601d),
    COMMON_CONFIG(602d),
    COMMON_HOME_BANNER_LIST(603d),
    COMMON_UPLOAD_IMAGE(604d);

    /**
     * Held as a double although every value is a whole number; the field is package-private and
     * not final, so code in this package can read or change it.
     */
    double code;

    ApiCode(double code) {
        this.code = code;
    }
}
