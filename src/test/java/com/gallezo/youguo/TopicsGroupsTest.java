/*
 * Drives the topic list, topic details, groups tab and group details screens under Robolectric,
 * and every test starts logged out. The topic list is used in two modes: choosing, where a tapped
 * row is returned as an activity result that the test delivers to the send page, and browsing,
 * where a tapped row opens topic details. The details tests page to the end and toggle follow.
 * They also like, share, publish with the topic or group passed as a serializable extra, and
 * remove threads through the row menu. The logged-out tests check that these actions start
 * LoginActivity instead.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.home.GroupTabHomeFragment;
import com.gallezo.youguo.ui.home.bbs.RecommendFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.ui.send.BBSSendQuestionActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.widget.CreatePostDialog;
import com.gallezo.youguo.widget.ShareDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The topic list, topic details, the groups tab and group details. */
public class TopicsGroupsTest extends AppTestBase {

    /** The login is kept in singletons across tests: each test starts logged out. */
    @Before
    public void loggedOut() {
        // Tests that need a user therefore log in themselves, and the logged-out tests rely on
        // this reset.
        LoginUserDbUtils.getInstance().clearLoginCache();
    }

    @Test
    public void topicListOpensTopicAndHandsChosenTopicBack() {
        loginWithPassword("13800000001", "pass1234");
        YGHomeActivity home = launchToHome();
        // choose mode, from the send page the home "+" opens
        Intent post = publish(home, R.id.imvBBSTabHomeSendButton, R.id.ll_create_post);
        // The send page is built from the returned intent rather than started, so the topic list
        // it opens can be followed through that activity's shadow.
        BBSSendThreadActivity send = Robolectric.buildActivity(BBSSendThreadActivity.class, post).setup().get();
        click(send.findViewById(R.id.llSendThreadAddTopic));
        // Only peeked, so the for-result record stays queued; the request intent is kept so the
        // result can be delivered against it.
        Intent pick = shadowOf(send).peekNextStartedActivityForResult().intent;
        BBSTopicListActivity choose = startNext(send, BBSTopicListActivity.class);
        waitForText(choose, "选择话题");
        tapRow(choose.getWindow().getDecorView(), R.id.rvBBSTopicList, 1);
        // Choosing a row finishes the list at once; its result is then handed to the send page by
        // hand.
        assertTrue(choose.isFinishing());
        shadowOf(send).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("周末去哪儿", ((TextView) send.findViewById(R.id.tvSendThreadTopicName)).getText().toString());

        // browse mode, from the hot-topic strip's "more"
        View feed = fragment(home, RecommendFragment.class).getView();
        // The "more" link shows only once the hot-topic strip has loaded.
        waitFor("hot topics", () -> feed.findViewById(R.id.llBRHomeBBSTopicListMore).isShown());
        click(feed.findViewById(R.id.llBRHomeBBSTopicListMore));
        BBSTopicListActivity browse = startNext(home, BBSTopicListActivity.class);
        // In browse mode the names are shown wrapped in hash marks, and the chosen row opens
        // details instead of finishing the list.
        waitForText(browse, "# 周末去哪儿 #");
        tapRow(browse.getWindow().getDecorView(), R.id.rvBBSTopicList, 1);
        TopicDetailsActivity details = startNext(browse, TopicDetailsActivity.class);
        waitForText(details, "分享周末好去处");
    }

    @Test
    public void topicDetailsThreadsFollowActionsShareAndPublish() {
        loginWithPassword("13800000001", "pass1234");
        YGHomeActivity home = launchToHome();
        RecommendFragment recommend = fragment(home, RecommendFragment.class);
        View feed = recommend.getView();
        waitFor("hot topics", () -> feed.findViewById(R.id.llBRHomeBBSTopicListMore).isShown());
        // The first hot topic is the one that later leads to publishing with topic id 40001.
        tapRow(feed, R.id.rvBRHomeBBSTopicList, 0);
        TopicDetailsActivity topic = startNext(home, TopicDetailsActivity.class);
        View root = topic.getWindow().getDecorView();
        waitForText(topic, "新机到手，晒出来");
        waitForRows(root, R.id.rvTopicDetailsList, 1);
        // The user already follows this topic when the page opens.
        assertEquals("已关注", ((TextView) topic.findViewById(R.id.tvTopicDetailsAttention)).getText().toString());

        // the next page is empty: paging ends with the footer
        ((SmartRefreshLayout) topic.findViewById(R.id.smartRefreshTopicDetails)).autoLoadMore();
        RecyclerView list = topic.findViewById(R.id.rvTopicDetailsList);
        // A footer added to the quick adapter marks that paging has ended.
        waitFor("footer", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getFooterLayoutCount() > 0);

        click(topic.findViewById(R.id.tvTopicDetailsAttention));
        // Follow is a toggle: the first tap unfollows and the second restores the followed state.
        waitForText(topic, "关注话题");
        click(topic.findViewById(R.id.tvTopicDetailsAttention));
        waitForText(topic, "已关注");

        TextView likes = row(root, R.id.rvTopicDetailsList, 0).findViewById(R.id.tvBBSThreadItemThreadLikeCount);
        String before = likes.getText().toString();
        click(row(root, R.id.rvTopicDetailsList, 0).findViewById(R.id.llBBSThreadItemThreadLike));
        // The count is read before the tap, and the wait ends on any change, so the check holds
        // whether the like adds one or removes one.
        waitFor("like", () -> !before.equals(((TextView) row(root, R.id.rvTopicDetailsList, 0)
                .findViewById(R.id.tvBBSThreadItemThreadLikeCount)).getText().toString()));

        click(topic.findViewById(R.id.imvTopicDetailsMore));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        Intent send = publish(topic, R.id.imvTopicDetailsSendButton, R.id.ll_create_post);
        assertEquals(BBSSendThreadActivity.class.getName(), send.getComponent().getClassName());
        // Publishing from topic details passes the current topic as the "topicData" extra.
        assertEquals("40001", ((TopicEntity) send.getSerializableExtra("topicData")).getId());

        // the user's own thread offers delete; after confirming it leaves the list
        rowMenu(row(root, R.id.rvTopicDetailsList, 0), R.id.imvBBSThreadItemMore, R.id.tvListOperatePopDelete);
        // Confirming deletion in this dialog is done with the negative button.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // The only row was the user's own thread, so the list ends up empty.
        waitForRows(root, R.id.rvTopicDetailsList, 0);
    }

    @Test
    public void groupsTabByCategoryFollowSearchAndMessages() {
        loginWithPassword("13800000002", "pass1234");
        YGHomeActivity home = launchToHome();
        home.findViewById(R.id.radio_button_group).performClick();
        idle();
        View tab = fragment(home, GroupTabHomeFragment.class).getView();
        // the followed groups stand first, as a category of their own
        waitFor("followed groups", () -> texts(tab).contains("手机圈"));
        // Three categories in order: the followed one first, then the two others.
        assertEquals("已关注\n数码\n生活\n", texts(tab.findViewById(R.id.rvGroupTabHomeCategoryNameList)));
        tapRow(tab, R.id.rvGroupTabHomeCategoryNameList, 1);
        waitFor("数码 groups", () -> texts(tab).contains("电脑控"));
        // The first group in the second category is already followed; the second one is not.
        assertTrue(rowText(tab, R.id.rvGroupTabHomeCategoryGroupList, 0).contains("已关注"));
        click(row(tab, R.id.rvGroupTabHomeCategoryGroupList, 1).findViewById(R.id.tvGroupTabHomeGroupAttention));
        waitFor("followed", () -> rowText(tab, R.id.rvGroupTabHomeCategoryGroupList, 1).contains("已关注"));
        tapRow(tab, R.id.rvGroupTabHomeCategoryNameList, 0);
        // After the follow, the followed category lists the newly followed group too.
        waitFor("two followed groups", () -> texts(tab.findViewById(R.id.rvGroupTabHomeCategoryGroupList)).contains("电脑控"));
        // unfollowing in the followed category takes the group out of it
        click(row(tab, R.id.rvGroupTabHomeCategoryGroupList, 1).findViewById(R.id.tvGroupTabHomeGroupAttention));
        waitFor("unfollowed", () -> !texts(tab.findViewById(R.id.rvGroupTabHomeCategoryGroupList)).contains("电脑控"));

        tapRow(tab, R.id.rvGroupTabHomeCategoryGroupList, 0);
        // Tapping a group starts group details with its id under EXTRA_GROUP_ID.
        assertEquals("30001", shadowOf(home).getNextStartedActivity().getStringExtra(GroupDetailsActivity.EXTRA_GROUP_ID));
        click(tab.findViewById(R.id.llTabHomeHeadSearch));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(tab.findViewById(R.id.rlTabHomeNotify));
        assertEquals(MessageHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsTabLoggedOutAsksToLogIn() {
        YGHomeActivity home = launchToHome();
        home.findViewById(R.id.radio_button_group).performClick();
        idle();
        View tab = fragment(home, GroupTabHomeFragment.class).getView();
        // Logged out, the followed category shows an empty view that asks the user to log in.
        waitFor("login empty view", () -> texts(tab).contains("去登录"));
        click(tab.findViewById(R.id.tvAttentionNext));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(tab.findViewById(R.id.rlTabHomeNotify));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The categories are still listed while logged out; index 2 is the third of them.
        tapRow(tab, R.id.rvGroupTabHomeCategoryNameList, 2);
        waitFor("生活 groups", () -> texts(tab).contains("美食家"));
        click(row(tab, R.id.rvGroupTabHomeCategoryGroupList, 0).findViewById(R.id.tvGroupTabHomeGroupAttention));
        // Following a group while logged out starts the login page.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupDetailsThreadsFollowActionsShareAndPublish() {
        loginWithPassword("13800000002", "pass1234");
        YGHomeActivity home = launchToHome();
        home.findViewById(R.id.radio_button_group).performClick();
        idle();
        View tab = fragment(home, GroupTabHomeFragment.class).getView();
        waitFor("followed groups", () -> texts(tab).contains("手机圈"));
        tapRow(tab, R.id.rvGroupTabHomeCategoryGroupList, 0);
        GroupDetailsActivity group = startNext(home, GroupDetailsActivity.class);
        View root = group.getWindow().getDecorView();
        waitForText(group, "聊聊手机的一切");
        // The group opens with three threads before paging reaches its empty end.
        waitForRows(root, R.id.rvGroupDetailsList, 3);
        ((SmartRefreshLayout) group.findViewById(R.id.smartRefreshGroupDetails)).autoLoadMore();
        RecyclerView list = group.findViewById(R.id.rvGroupDetailsList);
        waitFor("footer", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getFooterLayoutCount() > 0);

        click(group.findViewById(R.id.tvGroupDetailsAttention));
        // Here the unfollowed label is shorter than on the topic page, so it is compared for exact
        // equality.
        waitFor("unfollowed", () -> ((TextView) group.findViewById(R.id.tvGroupDetailsAttention)).getText().toString().equals("关注"));
        click(group.findViewById(R.id.tvGroupDetailsAttention));
        waitFor("followed", () -> ((TextView) group.findViewById(R.id.tvGroupDetailsAttention)).getText().toString().equals("已关注"));

        // another's thread: report opens the report page, block takes it out of the list
        rowMenu(row(root, R.id.rvGroupDetailsList, 0), R.id.imvBBSThreadItemMore, R.id.tvListOperatePopReport);
        assertEquals(ReportActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        rowMenu(row(root, R.id.rvGroupDetailsList, 0), R.id.imvBBSThreadItemMore, R.id.tvListOperatePopShield);
        // Blocking takes the reported thread out, leaving two rows.
        waitForRows(root, R.id.rvGroupDetailsList, 2);

        click(group.findViewById(R.id.imvGroupDetailsMore));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Intent send = publish(group, R.id.imvGroupDetailsSendButton, R.id.ll_create_question);
        assertEquals(BBSSendQuestionActivity.class.getName(), send.getComponent().getClassName());
        // Publishing from group details passes the current group as the "groupData" extra and
        // opens the question page for this entry.
        assertEquals("30001", ((GroupEntity) send.getSerializableExtra("groupData")).getGid());
    }

    /** Details screens close without an id; logged out, their follow, like and publish go to the login page. */
    @Test
    public void detailsNeedAnIdAndLoggedOutActionsOpenLogin() {
        // Built with no extras at all, both details pages finish during setup.
        assertTrue(Robolectric.buildActivity(TopicDetailsActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(GroupDetailsActivity.class).setup().get().isFinishing());

        Intent intent = new Intent().putExtra(TopicDetailsActivity.EXTRA_TOPIC_ID, "40001");
        TopicDetailsActivity topic = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        waitForRows(topic.getWindow().getDecorView(), R.id.rvTopicDetailsList, 1);
        intent = new Intent().putExtra(GroupDetailsActivity.EXTRA_GROUP_ID, "30001");
        GroupDetailsActivity group = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        waitForRows(group.getWindow().getDecorView(), R.id.rvGroupDetailsList, 3);
        // On each page, follow, publish and the first row's like each start LoginActivity. Every
        // check pops that intent, so the next tap's intent is the one inspected.
        for (Activity page : new Activity[] {topic, group}) {
            int list = page == topic ? R.id.rvTopicDetailsList : R.id.rvGroupDetailsList;
            for (View tap : new View[] {
                    page.findViewById(page == topic ? R.id.tvTopicDetailsAttention : R.id.tvGroupDetailsAttention),
                    page.findViewById(page == topic ? R.id.imvTopicDetailsSendButton : R.id.imvGroupDetailsSendButton),
                    row(page.getWindow().getDecorView(), list, 0).findViewById(R.id.llBBSThreadItemThreadLike)}) {
                click(tap);
                assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
