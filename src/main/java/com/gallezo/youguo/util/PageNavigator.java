/*
 * Builds explicit Intents for the app's screens, fills their extras and launches them, plus jumps
 * to external URIs and the feedback library's screen. Each public method logs its call, may return
 * early on null or empty input, then hands the Intent to startActivityWithTransition or, when a
 * result is wanted, startActivityForResultWithTransition. Those two helpers apply a custom
 * transition only when the context is an Activity and both animation ids are positive, so callers
 * passing 0, 0 get the default animation. All methods are static and the class keeps no state
 * beyond its log tag.
 */
package com.gallezo.youguo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.manager.DeviceManager;
import com.gallezo.youguo.ui.ImageBrowserActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.details.PostDetailsActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.login.CheckCodeAcvtivity;
import com.gallezo.youguo.ui.login.ForgetPwdActivity;
import com.gallezo.youguo.ui.login.LoginAccountAcvtivity;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.login.SettingPwdActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.question.BBSQuestionWithAnswerListActivity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.ui.send.BBSSendChoiceGroupActivity;
import com.gallezo.youguo.ui.send.BBSSendQuestionActivity;
import com.gallezo.youguo.ui.send.BBSSendResultActivity;
import com.gallezo.youguo.ui.send.BBSSendSaleActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.setting.AboutActivity;
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.gallezo.youguo.ui.setting.SettingActivity;
import com.gallezo.youguo.ui.setting.WAKErrorActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.ui.user.UserAttentionListActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.gallezo.youguo.ui.user.UserDetailsSettingsActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;
import com.gallezo.youguo.user.request.UserAccountSmsGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 页面跳转工具类
 */
public class PageNavigator {

    private static final String TAG = "UIUtils";

    /**
     * 打开设置-关于页面
     */
    public static void openAboutHomePage(Context context) {
        LogController.logInfoWithTag(TAG, "openAboutHomePage() ");
        // Passing 0, 0 means the helper skips overridePendingTransition.
        Intent intent = new Intent(context, AboutActivity.class);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开圈子帖子详情页面
     *
     * @param context 上下文
     */
    public static void openBBSPostDetailsPage(Context context, PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "openBBSPostDetailsPage()");
        // A null entity opens nothing; the non-null entity is stored under its class's canonical
        // name as the extra key.
        if (postEntity == null) {
            return;
        }
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra(PostEntity.class.getCanonicalName(), postEntity);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * Same launch as the two-argument overload but also sets is_from_details; without it the
     * receiver reads that extra's default.
     */
    public static void openBBSPostDetailsPage(Context context, PostEntity postEntity, boolean isFromDetails) {
        LogController.logInfoWithTag(TAG, "openBBSPostDetailsPage()");
        if (postEntity == null) {
            return;
        }
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra(PostEntity.class.getCanonicalName(), postEntity);
        intent.putExtra("is_from_details", isFromDetails);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openBBSQuestionWithAnswerListPage(Context context) {
        LogController.logInfoWithTag(TAG, "openBBSQuestionWithAnswerListPage()");
        Intent intent = new Intent(context, BBSQuestionWithAnswerListActivity.class);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * Group and topic are put as-is, so null values simply produce null extras.
     */
    public static void openBBSSaleSendPage(Context context, GroupEntity groupData, TopicEntity topicData) {
        LogController.logInfoWithTag(TAG, "openBBSSaleSendPage() ");
        Intent intent = new Intent(context, BBSSendSaleActivity.class);
        intent.putExtra("groupData", groupData);
        intent.putExtra("topicData", topicData);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * Opens the same activity as openBBSSendQuestionPage, but supplies an existing question under
     * send_question_data instead of group and topic extras.
     */
    public static void openBBSSendAnswerPage(Context context, QuestionEntity questionEntity) {
        LogController.logInfoWithTag(TAG, "openBBSSendAnswerPage() ");
        Intent intent = new Intent(context, BBSSendQuestionActivity.class);
        intent.putExtra("send_question_data", questionEntity);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * Shared by the three public ChoiceGroup wrappers, each of which passes exactly one of thread,
     * question or sale data and null for the other two; the image list, topic id and preselected
     * group are forwarded unchanged.
     */
    private static void openBBSSendChoiceGroupPage(Context context, ThreadEntity threadData, QuestionEntity questionData, SaleEntity saleData, ArrayList<String> imageList, String topicId, GroupEntity selectedData) {
        LogController.logInfoWithTag(TAG, "openBBSSendChoiceGroupPage() ");
        Intent intent = new Intent(context, BBSSendChoiceGroupActivity.class);
        intent.putExtra("choice_group_send_thread_data", threadData);
        intent.putExtra("choice_group_send_question_data", questionData);
        intent.putExtra("choice_group_send_sale_data", saleData);
        intent.putExtra("choice_group_imageList", imageList);
        intent.putExtra("choice_group_topicId", topicId);
        intent.putExtra("choice_group_selected_data", selectedData);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openBBSSendQuestionChoiceGroupPage(Context context, QuestionEntity questionData, ArrayList<String> imageList, String topicId, GroupEntity selectedData) {
        LogController.logInfoWithTag(TAG, "openBBSSendQuestionChoiceGroupPage() questionEntity = " + questionData + ", imagePathList = " + imageList + ", topicId = " + topicId);
        openBBSSendChoiceGroupPage(context, null, questionData, null, imageList, topicId, selectedData);
    }

    public static void openBBSSendQuestionPage(Context context, GroupEntity groupData, TopicEntity topicData) {
        LogController.logInfoWithTag(TAG, "openBBSSendQuestionPage() ");
        Intent intent = new Intent(context, BBSSendQuestionActivity.class);
        intent.putExtra("groupData", groupData);
        intent.putExtra("topicData", topicData);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * All four values pass through unchecked; pageType goes in as an int extra and the ids as
     * strings.
     */
    public static void openBBSSendResultPage(Context context, String threadId, String questionId, String groupIds, int pageType) {
        LogController.logInfoWithTag(TAG, "openBBSSendResultPage() threadId = " + threadId + ",questionId = " + questionId + ",groupIds = " + groupIds + ",pageType = " + pageType);
        Intent intent = new Intent(context, BBSSendResultActivity.class);
        intent.putExtra("send_result_thread_id", threadId);
        intent.putExtra("send_result_question_id", questionId);
        intent.putExtra("send_result_type", pageType);
        intent.putExtra("send_result_group_ids", groupIds);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openBBSSendSaleChoiceGroupPage(Context context, SaleEntity saleData, ArrayList<String> imageList, String topicId, GroupEntity selectedData) {
        LogController.logInfoWithTag(TAG, "openBBSSendSaleChoiceGroupPage() saleEntity = " + saleData + ", imagePathList = " + imageList + ", topicId = " + topicId);
        openBBSSendChoiceGroupPage(context, null, null, saleData, imageList, topicId, selectedData);
    }

    public static void openBBSSendThreadChoiceGroupPage(Context context, ThreadEntity threadData, ArrayList<String> imageList, String topicId, GroupEntity selectedData) {
        LogController.logInfoWithTag(TAG, "openBBSSendThreadChoiceGroupPage() threadEntity = " + threadData + ", imagePathList = " + imageList + ", topicId = " + topicId + ", groupEntity = " + selectedData);
        openBBSSendChoiceGroupPage(context, threadData, null, null, imageList, topicId, selectedData);
    }

    /**
     * 打开圈子帖子详情页面
     *
     * @param context  上下文
     * @param threadId 帖子 id
     */
    public static void openBBSThreadDetailsPage(Context context, String threadId) {
        LogController.logInfoWithTag(TAG, "openBBSThreadDetailsPage()");
        // Delegates with isJumpPost false, so the empty-id check and read marking happen in the
        // three-argument overload.
        openBBSThreadDetailsPage(context, threadId, false);
    }

    /**
     * 打开圈子帖子详情页面
     *
     * @param context  上下文
     * @param threadId 帖子 id
     */
    public static void openBBSThreadDetailsPage(Context context, String threadId, boolean isJumpPost) {
        LogController.logInfoWithTag(TAG, "openBBSThreadDetailsPage()");
        // An empty or null id returns before anything is marked or launched.
        if (TextUtils.isEmpty(threadId)) {
            return;
        }
        // The thread is recorded as read before the page starts, so it counts as read even if the
        // launch itself fails.
        LoginUserDbUtils.getInstance().markBBSThreadRead(threadId);
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("EXTRA_DETAIL_THREAD_ID", threadId);
        intent.putExtra("EXTRA_DETAIL_IS_JUMP_POST", isJumpPost);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openBBSThreadSendPage(Context context, GroupEntity groupData, TopicEntity topicData) {
        LogController.logInfoWithTag(TAG, "openBBSThreadSendPage() ");
        Intent intent = new Intent(context, BBSSendThreadActivity.class);
        intent.putExtra("groupData", groupData);
        intent.putExtra("topicData", topicData);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * The requestCode only takes effect when context is an Activity; otherwise the helper falls
     * back to a plain start and no result comes back.
     */
    public static void openBBSTopicListPage(Context context, int requestCode, boolean isChoose) {
        LogController.logInfoWithTag(TAG, "openBBSTopicListPage() isChoose = " + isChoose);
        Intent intent = new Intent(context, BBSTopicListActivity.class);
        intent.putExtra("isChoose", isChoose);
        startActivityForResultWithTransition(context, intent, requestCode, 0, 0);
    }

    public static void openForgetPwdPage(Context context) {
        LogController.logInfoWithTag(TAG, "openForgetPwdPage()");
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        // Starts directly instead of through the helper, which has the same effect as the helper
        // with zero animations.
        context.startActivity(intent);
    }

    /**
     * Neither argument is checked, so null name or id reach the activity as null extras.
     */
    public static void openGroupDetailsPage(Context context, String name, String groupId) {
        LogController.logInfoWithTag(TAG, "openGroupDetailsPage() title = " + name + ", groupId = " + groupId);
        Intent intent = new Intent(context, GroupDetailsActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", name);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openHomeTabSelectedPage(Context context, int selectedTab, String subTabIndex, SaleEntity saleEntity) {
        LogController.logInfoWithTag(TAG, "openHomeTabSelectedPage() index = " + selectedTab + ",homeTab = " + subTabIndex);
        Intent intent = new Intent(context, YGHomeActivity.class);
        intent.putExtra("index", selectedTab);
        // The sub-tab extra is added only for tabs 0 and 1; for any other tab subTabIndex is
        // ignored.
        if (selectedTab == 0 || selectedTab == 1) {
            intent.putExtra("bbsTabIndex", subTabIndex);
        }
        // The sale entity is optional and, when present, is keyed by its class's canonical name.
        if (saleEntity != null) {
            intent.putExtra(SaleEntity.class.getCanonicalName(), saleEntity);
        }
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openImagePreviewPage(Context context, ImageBrowserEntity imageBrowserEntity) {
        LogController.logInfoWithTag(TAG, "openImagePreviewPage() imageBrowserEntity = " + imageBrowserEntity);
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra(ImageBrowserEntity.class.getCanonicalName(), imageBrowserEntity);
        // These are generated resource ids and so positive, which makes this the only caller here
        // whose custom transition is actually applied.
        startActivityWithTransition(context, intent, R.anim.anim_imagebrowser_center_in, R.anim.anim_no_action);
    }

    public static void openLoginAccountPage(Context context, String mobile) {
        LogController.logInfoWithTag(TAG, "openLoginAccountPage() mobile = " + mobile);
        Intent intent = new Intent(context, LoginAccountAcvtivity.class);
        // The mobile extra is added only when non-empty, so the receiver sees it missing instead
        // of empty.
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra(LoginAccountAcvtivity.EXTRA_MOBILE, mobile);
        }
        context.startActivity(intent);
    }

    public static void openLoginCheckCodePage(Context context, String mobile, UserAccountSmsGetRequest.SmsBizType bizType) {
        LogController.logInfoWithTag(TAG, "openLoginCheckCodePage() mobile = " + mobile + "，type = " + bizType);
        Intent intent = new Intent(context, CheckCodeAcvtivity.class);
        // Mobile is optional, but bizType is always put, even when null.
        if (!TextUtils.isEmpty(mobile))
            intent.putExtra(CheckCodeAcvtivity.extraMobileKey, mobile);
        intent.putExtra(CheckCodeAcvtivity.extraTypeKey, bizType);
        context.startActivity(intent);
    }

    public static void openLoginPage(Context context) {
        LogController.logInfoWithTag(TAG, "openLoginPage()");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void openMessageHomePage(Context context, int index) {
        LogController.logInfoWithTag(TAG, "openMessageHomePage()");
        Intent intent = new Intent(context, MessageHomeActivity.class);
        intent.putExtra("extra_tab_message_index", index);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * key is used as the full URI with no action set; nothing happens when it is empty.
     */
    public static void openQQGroup(Context context, String key) {
        LogController.logInfoWithTag(TAG, "openQQGroup() key = " + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Intent intent = new Intent();
        // Concatenating with an empty string only turns key into a String for Uri.parse.
        intent.setData(Uri.parse("" + key));
        // Any exception from startActivity, such as no app able to handle the URI, is caught and
        // ignored.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The question id is put without an emptiness check.
     */
    public static void openQuestionDetailsPage(Context context, String questionId) {
        LogController.logInfoWithTag(TAG, "openQuestionDetailsPage() questionId = " + questionId);
        Intent intent = new Intent(context, BBSQuestionDetailsActivity.class);
        intent.putExtra("questionId", questionId);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开举报首页
     */
    public static void openReportHomePage(Context context, String reportType, String id) {
        LogController.logInfoWithTag(TAG, "openReportHomePage() reportType = " + reportType + ", reportId = " + id);
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("reportType", reportType);
        intent.putExtra("reportId", id);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开搜索页面
     */
    public static void openSearchPage(Context context, String searchKeyword, int searchType) {
        LogController.logInfoWithTag(TAG, "openSearchPage() ");
        Intent intent = new Intent(context, SearchActivity.class);
        // The keyword is optional and left out when empty, while search_type is always set.
        if (!TextUtils.isEmpty(searchKeyword))
            intent.putExtra("search_keyword", searchKeyword);
        intent.putExtra("search_type", searchType);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openSettingPwdPage(Context context, String mobile, String smCode) {
        LogController.logInfoWithTag(TAG, "openSettingPwdPage() mobile = " + mobile);
        // Both mobile and verification code must be non-empty, otherwise no page opens.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(smCode))
            return;
        Intent intent = new Intent(context, SettingPwdActivity.class);
        intent.putExtra(SettingPwdActivity.mobileExtraKey, mobile);
        intent.putExtra(SettingPwdActivity.verifyCodeExtraKey, smCode);
        context.startActivity(intent);
    }

    /**
     * 打开话题详情页
     *
     * @param context 上下文
     * @param title   标题
     * @param id      话题 id
     */
    public static void openTopicDetailsPage(Context context, String title, String id) {
        LogController.logInfoWithTag(TAG, "openTopicDetailsPage() title = " + title + ", topicId = " + id);
        // The id uses a literal key while the title uses the constant declared by
        // TopicDetailsActivity.
        Intent intent = new Intent(context, TopicDetailsActivity.class);
        intent.putExtra("topicId", id);
        intent.putExtra(TopicDetailsActivity.EXTRA_TOPIC_NAME, title);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开用户关注页
     */
    public static void openUserAttentionPage(Context context, String type) {
        LogController.logInfoWithTag(TAG, "openUserAttentionPage() tab = " + type);
        Intent intent = new Intent(context, UserAttentionListActivity.class);
        // With no type the extra is omitted and the receiving page chooses its own starting tab.
        if (!TextUtils.isEmpty(type))
            intent.putExtra("current_page", type);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开用户中心页面
     */
    public static void openUserCenterPage(Context context, String uid, String from) {
        LogController.logInfoWithTag(TAG, "openUserCenterPage() uid = " + uid);
        Intent intent = new Intent(context, UserCenterActivity.class);
        // uid and from are each added only when non-empty, so either can be absent from the
        // Intent.
        if (!TextUtils.isEmpty(uid))
            intent.putExtra("user_center_uid", uid);
        if (!TextUtils.isEmpty(from))
            intent.putExtra("user_center_tab", from);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开用户资料设置首页
     */
    public static void openUserDetailsSettingsPage(Context context) {
        LogController.logInfoWithTag(TAG, "openUserDetailsSettingsPage() ");
        Intent intent = new Intent(context, UserDetailsSettingsActivity.class);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 打开用户反馈首页
     */
    public static void openUserFeedbackPage(Context context) {
        LogController.logInfoWithTag(TAG, "openUserFeedbackPage()");
        try {
            Map<String, String> extInfo = new HashMap<>();
            // context is used only here, for the device id; the rest comes from the login cache
            // and the application instance.
            extInfo.put("udid", DeviceManager.getInstance().getDeviceId(context));
            extInfo.put("userId", LoginUserDbUtils.getInstance().getUserId());
            extInfo.put("channel", YGApplication.getInstance().getChannel());
            extInfo.put("phone", LoginUserDbUtils.getInstance().getPhoneNumber());
            // The map is serialized with Gson and reparsed into a JSONObject because setAppExtInfo
            // takes a JSONObject.
            String extInfoJson = new Gson().toJson(extInfo).toString();
            FeedbackAPI.setAppExtInfo(new JSONObject(extInfoJson));
            FeedbackAPI.setHistoryTextSize(14.0f);
            FeedbackAPI.setBackIcon(R.mipmap.icon_all_back_black);
            FeedbackAPI.setTranslucent(true);
            // Settings are applied before opening so the screen uses them; any exception thrown
            // while gathering the info or opening the screen is caught and only logged.
            FeedbackAPI.openFeedbackActivity();
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "feedback is broken");
        }
    }

    /**
     * 打开用户设置页面
     */
    public static void openUserSettingHomePage(Context context) {
        LogController.logInfoWithTag(TAG, "openUserSettingHomePage()");
        Intent intent = new Intent(context, SettingActivity.class);
        startActivityWithTransition(context, intent, 0, 0);
    }

    public static void openWAKErrorPage(Context context, Uri uri) {
        LogController.logInfoWithTag(TAG, "openWAKErrorPage()");
        Intent intent = new Intent(context, WAKErrorActivity.class);
        // uri.toString() is called directly, so uri must be non-null; the string is keyed by the
        // activity's canonical name.
        intent.putExtra(WAKErrorActivity.class.getCanonicalName(), uri.toString());
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 跳转到 WebView 中（App 内）
     */
    public static void openWebViewHomePage(Context context, String url, String title) {
        LogController.logInfoWithTag(TAG, "openWebViewHomePage() url = " + url + ", title = " + title);
        // A null or empty url logs a warning and opens nothing.
        if (TextUtils.isEmpty(url)) {
            LogController.warnWithTag(TAG, "openWebViewHomePage() url is null.");
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        startActivityWithTransition(context, intent, 0, 0);
    }

    /**
     * 跳转到 WebView 中（App 外）
     */
    public static void openWebViewOutApp(Context context, String url, Object urlWhere) {
        // urlWhere is only logged and never reaches the Intent.
        LogController.logInfoWithTag(TAG, "openWebViewOutApp() url = " + url + ", data = " + urlWhere);
        try {
            // Uses an implicit ACTION_VIEW Intent so the system picks the handler; exceptions from
            // parsing or launching, such as no app able to view the URI, are caught and logged.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivityWithTransition(context, intent, 0, 0);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "openWebViewOutApp() failed, url = " + url);
        }
    }

    // 在 Activity 中以 startActivityForResult 启动，否则普通启动；两个动画均大于 0 时设置切换动画
    private static void startActivityForResultWithTransition(Context context, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        // startActivityForResult exists only on Activity, so other contexts cannot return a
        // result.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            // Both ids must be positive; zero for either leaves the default transition.
            if (enterAnim > 0 && exitAnim > 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            context.startActivity(intent);
        }
    }

    // 启动页面；在 Activity 中且两个动画均大于 0 时设置切换动画
    private static void startActivityWithTransition(Context context, Intent intent, int enterAnim, int exitAnim) {
        // The transition override comes after the start call because it applies to the launch just
        // requested.
        context.startActivity(intent);
        if (context instanceof Activity && enterAnim > 0 && exitAnim > 0) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
