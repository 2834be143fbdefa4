package com.gallezo.youguo;

import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.fragment;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.row;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.screen;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.tapRow;
import static com.gallezo.youguo.TopicsGroupsSearchJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.details.PostDetailsActivity;
import com.gallezo.youguo.ui.home.UserTabHomeFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.setting.SettingActivity;
import com.gallezo.youguo.ui.user.UserAttentionListActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** J33 to J40: the me tab, the user centre, follow lists, profile editing, messages, settings, feedback, the image browser. */
public class MeJobsTest extends AppTestBase {

    private static void assertStarted(Context from, Class<?> expected) {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The me tab, shown. */
    private static View meTab(YGHomeActivity home) {
        home.findViewById(R.id.radio_button_user).performClick();
        idle();
        return fragment(home, UserTabHomeFragment.class).getView();
    }

    /** The position of the first row of a list whose texts contain the given text, once there is one. */
    private static int rowWith(View root, int recyclerId, String text) {
        RecyclerView rv = root.findViewById(recyclerId);
        int[] found = {-1};
        waitFor("a row with " + text, () -> {
            for (int i = 0; i < rv.getAdapter().getItemCount() && found[0] < 0; i++) {
                if (texts(row(root, recyclerId, i)).contains(text)) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    private static void tapRowWith(View root, int recyclerId, String text) {
        tapRow(root, recyclerId, rowWith(root, recyclerId, text));
    }

    private static void selectTab(TabLayout tabs, int index) {
        tabs.getTabAt(index).select();
        idle();
    }

    /** J33: logged out the header leads to login; logged in it shows USER_INFO's name and counters, and its taps open the pages. */
    @Test
    public void meTabShowsTheUserAndOpensItsPages() {
        YGHomeActivity home = launchToHome();
        View me = meTab(home);
        assertEquals("立即登录", ((TextView) me.findViewById(R.id.tvUserTabHomeLoginUserName)).getText().toString());
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        assertStarted(home, LoginActivity.class);

        loginWithPassword("13800000001", "pass1234");
        waitFor("the user's name", () -> texts(me).contains("老王爱数码"));
        assertEquals("4", ((TextView) me.findViewById(R.id.tvUserTabHomePublishCount)).getText().toString());
        assertEquals("3", ((TextView) me.findViewById(R.id.tvUserTabHomeAttentionCount)).getText().toString());

        click(me.findViewById(R.id.llUserTabHomeLogin));
        Intent centre = shadowOf(home).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertFalse("my own centre", centre.hasExtra(UserCenterActivity.EXTRA_USER_UID));
        click(me.findViewById(R.id.llUserTabHomePublishCount));
        assertStarted(home, UserCenterActivity.class);
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        assertStarted(home, UserAttentionListActivity.class);
        click(me.findViewById(R.id.rlUserTabHomeMessage));
        assertStarted(home, MessageHomeActivity.class);
        tapRow(me, R.id.rvUserTabHomeMenu, 1);
        assertStarted(home, SettingActivity.class);
        tapRow(me, R.id.rvUserTabHomeMenu, 0);
        assertStarted(home.getApplication(), FeedbackActivity.class);
    }

    /** J34: my centre (edit button) with my threads, replies (to the post or the quoted thread) and questions; another user's centre. */
    @Test
    public void userCentreShowsThreadsRepliesAndQuestions() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        View me = meTab(home);
        waitFor("the user's name", () -> texts(me).contains("老王爱数码"));
        click(me.findViewById(R.id.llUserTabHomeLogin));
        UserCenterActivity centre = startNext(home, UserCenterActivity.class);
        waitForText(centre, "老王爱数码");
        assertTrue(screen(centre).contains("我的主页"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvUserCenterEdit).getVisibility());
        View root = centre.getWindow().getDecorView();
        tapRowWith(root, R.id.rvUserCenterPublishTab, "拍照效果太好了");
        assertStarted(centre, CommonDetailActivity.class);

        TabLayout tabs = centre.findViewById(R.id.tabLayoutUserCenter);
        selectTab(tabs, 1);
        View reply = row(root, R.id.rvUserCenterPostTab, rowWith(root, R.id.rvUserCenterPostTab, "最新款，回头详细说。"));
        assertTrue(texts(reply).contains("小李: 羡慕，什么型号？"));
        tapRowWith(root, R.id.rvUserCenterPostTab, "最新款，回头详细说。");
        assertStarted(centre, PostDetailsActivity.class);
        click(reply.findViewById(R.id.tvPostThreadItemQuoteContent));
        assertStarted(centre, CommonDetailActivity.class);

        selectTab(tabs, 2);
        tapRowWith(root, R.id.rvUserCenterQuestionTab, "北京周边哪里好玩？");
        assertStarted(centre, BBSQuestionDetailsActivity.class);

        // another user's centre, from an author on the feed
        View feed = home.getWindow().getDecorView();
        click(row(feed, R.id.rvBRHomeThreadList, rowWith(feed, R.id.rvBRHomeThreadList, "今天有效")).findViewById(R.id.imvBBSThreadItemUserFaceIcon));
        UserCenterActivity other = startNext(home, UserCenterActivity.class);
        waitForText(other, "小李");
        assertTrue(screen(other).contains("TA的主页"));
        assertEquals(View.GONE, other.findViewById(R.id.tvUserCenterEdit).getVisibility());
        rowWith(other.getWindow().getDecorView(), R.id.rvUserCenterPublishTab, "今天有效");
    }

    /** J35: the follow lists from the me tab: groups, questions and topics, each opening its details; the tab chosen by type. */
    @Test
    public void followListsOpenTheirDetails() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        boolean[] followed = {false};
        new RequestManager().requestBBSFollow(true, FollowRequest.FollowType.QUESTION, "50001", new RequestManager.RequestCallback() {
            public void getCode() { followed[0] = true; }
            public void onError(int code, String msg, Object extra) { }
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) { }
            public void onFailure(int what, int requestCode, String msg, Object extra) { }
            public void onStart() { }
        });
        waitFor("the question followed", () -> followed[0]);
        View me = meTab(home);
        waitFor("the counters", () -> texts(me).contains("老王爱数码"));
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        UserAttentionListActivity follows = startNext(home, UserAttentionListActivity.class);
        View root = follows.getWindow().getDecorView();
        rowWith(root, R.id.rvUserAttentionGroupTab, "美食家");
        tapRowWith(root, R.id.rvUserAttentionGroupTab, "手机圈");
        assertStarted(follows, GroupDetailsActivity.class);
        TabLayout tabs = follows.findViewById(R.id.tabLayoutUserAttention);
        selectTab(tabs, 1);
        tapRowWith(root, R.id.rvUserAttentionQuestionTab, "新款手机值得买吗？");
        assertStarted(follows, BBSQuestionDetailsActivity.class);
        selectTab(tabs, 2);
        tapRowWith(root, R.id.rvUserAttentionTopicTab, "# 晒晒我的新手机 #");
        assertStarted(follows, TopicDetailsActivity.class);

        PageNavigator.openUserAttentionPage(home, "2");
        UserAttentionListActivity topics = startNext(home, UserAttentionListActivity.class);
        assertEquals(2, ((ViewPager) topics.findViewById(R.id.vpUserAttention)).getCurrentItem());
    }
}
