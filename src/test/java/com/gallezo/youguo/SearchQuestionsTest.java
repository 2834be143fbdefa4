/*
 * Runs the search page, the questions tab and question details against the test server, driving
 * real activities under Robolectric through AppTestBase helpers such as row, tapRow, type, confirm
 * and waitFor. Each test starts logged out because of the @Before hook, and a test that needs a
 * user logs in with a seeded phone number before opening screens. search and questionTab are
 * static helpers that package code can reuse. The ids, titles and answer positions asserted come
 * from the server's seed: question 50001 has one answer, at row 2, written by 13800000001, and
 * 50002 has none.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.ImageBrowserActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.home.GroupTabHomeFragment;
import com.gallezo.youguo.ui.home.QuestionTabHomeFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.question.BBSQuestionWithAnswerListActivity;
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.ui.send.BBSSendQuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, the questions tab and question details. */
public class SearchQuestionsTest extends AppTestBase {

    @Before
    public void loggedOut() {
        // A login left over from an earlier test never carries into this one.
        LoginUserDbUtils.getInstance().clearLoginCache();
    }

    static void search(SearchActivity page, String keyword) {
        // Typing then tapping search. A blank keyword falls back to the hot word the page was
        // opened with, or is refused if there is none.
        type(page, R.id.etTabHomeHeadSearch, keyword);
        click(page.findViewById(R.id.tvSearchButton));
    }

    @Test
    public void searchHotWordsHistoryAndThreeResultTabs() {
        // Logged in as 13800000002, whose follow on the first found group the test later undoes.
        loginWithPassword("13800000002", "pass1234");
        YGHomeActivity home = launchToHome();
        // Clicking the group tab's radio button and idling lets the fragment exist before it is
        // looked up.
        home.findViewById(R.id.radio_button_group).performClick();
        idle();
        View tab = fragment(home, GroupTabHomeFragment.class).getView();
        waitFor("hot word in the search box", () -> texts(tab.findViewById(R.id.llTabHomeHeadSearch)).contains("手机"));
        // Opening search from the tab's box carries the hot word shown there into SearchActivity.
        click(tab.findViewById(R.id.llTabHomeHeadSearch));
        SearchActivity page = startNext(home, SearchActivity.class);
        View root = page.getWindow().getDecorView();
        // texts joins each text with a newline, so the list reads rank then word: "1", "手机", "2",
        // and so on. Nothing has been searched yet, so the history block is hidden.
        waitFor("hot words", () -> texts(root.findViewById(R.id.rvSearchHotWords)).equals("1\n手机\n2\n省钱\n3\n美食\n"));
        assertFalse(page.findViewById(R.id.llSearchHotWordsHistory).isShown());

        // an empty box searches the hot word it was opened with
        click(page.findViewById(R.id.tvSearchButton));
        ViewPager pager = page.findViewById(R.id.viewPagerSearchResult);
        waitFor("thread results", () -> texts(pager).contains("晒"));
        // The result pager has three pages: 0 threads, 1 groups, 2 topics. Each page is selected
        // and idled before its list is read.
        pager.setCurrentItem(1);
        idle();
        waitFor("group results", () -> texts(root.findViewById(R.id.rvSearchGroupTab)).contains("手机圈"));
        View group = row(root, R.id.rvSearchGroupTab, 0);
        assertTrue(texts(group).contains("已关注"));
        click(group.findViewById(R.id.tvSearchGroupItemAttention));
        // The row is looked up again on each check, not through group, so a view rebound after the
        // unfollow is still read.
        waitFor("unfollowed", () -> texts(row(root, R.id.rvSearchGroupTab, 0)).contains("+关注"));
        pager.setCurrentItem(2);
        idle();
        waitFor("topic results", () -> texts(root.findViewById(R.id.rvSearchTopicTab)).contains("# 晒晒我的新手机 #"));
        tapRow(root, R.id.rvSearchTopicTab, 0);
        assertEquals("40001", shadowOf(page).getNextStartedActivity().getStringExtra(TopicDetailsActivity.EXTRA_TOPIC_ID));
        // another word shows its own topics only
        search(page, "周末");
        pager.setCurrentItem(2);
        idle();
        waitFor("the new word's topics", () -> texts(root.findViewById(R.id.rvSearchTopicTab)).contains("# 周末去哪儿 #"));
        assertFalse(texts(root.findViewById(R.id.rvSearchTopicTab)).contains("晒晒我的新手机"));

        // no thread found: the empty state offers to ask a question
        pager.setCurrentItem(0);
        search(page, "没有这个词");
        waitFor("ask a question", () -> texts(pager).contains("去提问"));
        click(pager.findViewById(R.id.tvActionButtonEmptyView));
        assertEquals(BBSSendQuestionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the history is kept, newest first; one is deleted, then all are cleared
        page.finish();
        // A new SearchActivity shows the history is stored beyond the finished page; the three
        // searches appear last-searched first.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View history = again.findViewById(R.id.rvSearchHistoryList);
        waitFor("history", () -> texts(history).startsWith("没有这个词\n周末\n手机\n"));
        // Clearing row 0 removes only that word. Clear-all asks for confirmation, the positive
        // button confirms, and the history block hides.
        click(row(again.getWindow().getDecorView(), R.id.rvSearchHistoryList, 0).findViewById(R.id.imvSearchListItemClear));
        assertTrue(texts(history).startsWith("周末\n"));
        click(again.findViewById(R.id.tvSearchListClear));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(again.findViewById(R.id.llSearchHotWordsHistory).isShown());
    }

    static QuestionTabHomeFragment questionTab(YGHomeActivity home) {
        // The fragment is looked up only after idle, once the tab switch has completed.
        home.findViewById(R.id.radio_button_question).performClick();
        idle();
        return fragment(home, QuestionTabHomeFragment.class);
    }

    @Test
    public void questionsTabHotAndWaitingListsOpenQuestionsAndAnswers() {
        // Runs logged out: lists and navigation work without a user.
        YGHomeActivity home = launchToHome();
        View tab = questionTab(home).getView();
        waitFor("hot questions", () -> texts(tab.findViewById(R.id.rvHotQuestionListTab)).contains("新款手机值得买吗？"));
        View hot = row(tab, R.id.rvHotQuestionListTab, 0);
        assertTrue(texts(hot).contains("看需求，拍照多就值得。"));
        // The title starts details with questionId; the answer text starts a page whose extras
        // hold answer 60005 under a key the test doesn't name, hence the check on the extras'
        // string form.
        click(hot.findViewById(R.id.tvHotQuestionListItemQuestionTitle));
        assertEquals("50001", shadowOf(home).getNextStartedActivity().getStringExtra("questionId"));
        click(hot.findViewById(R.id.tvHotQuestionListItemContent));
        Intent answer = shadowOf(home).getNextStartedActivity();
        assertTrue(answer.getExtras().toString().contains("60005"));

        ((ViewPager) tab.findViewById(R.id.viewPagerQuestionTabHome)).setCurrentItem(1);
        idle();
        waitFor("waiting questions", () -> texts(tab.findViewById(R.id.rvWaitQuestionListTab)).contains("北京周边哪里好玩？"));
        assertTrue(rowText(tab, R.id.rvWaitQuestionListTab, 0).contains("暂无回答"));
        tapRow(tab, R.id.rvWaitQuestionListTab, 0);
        assertEquals("50002", shadowOf(home).getNextStartedActivity().getStringExtra("questionId"));
    }

    /** The asker (13800000002) on question 50001, whose one answer is another user's. */
    @Test
    public void questionDetailsAnswersFollowActionsLinksAndDelete() throws Exception {
        loginWithPassword("13800000002", "pass1234");
        YGHomeActivity home = launchToHome();
        View tab = questionTab(home).getView();
        waitFor("hot questions", () -> texts(tab.findViewById(R.id.rvHotQuestionListTab)).contains("新款手机值得买吗？"));
        click(row(tab, R.id.rvHotQuestionListTab, 0).findViewById(R.id.tvHotQuestionListItemQuestionTitle));
        BBSQuestionDetailsActivity page = startNext(home, BBSQuestionDetailsActivity.class);
        View root = page.getWindow().getDecorView();
        waitForText(page, "看需求，拍照多就值得。");
        ((SmartRefreshLayout) page.findViewById(R.id.smartRefreshQuestionDetails)).autoLoadMore();
        RecyclerView list = page.findViewById(R.id.rvQuestionDetailsList);
        waitFor("footer", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getFooterLayoutCount() > 0);

        TextView follow = page.findViewById(R.id.tvQuestionDetailsAttention);
        // In the seed the asker already follows this question, so the tap toggles it to
        // unfollowed.
        assertEquals("已关注", follow.getText().toString());
        click(follow);
        waitFor("unfollowed", () -> follow.getText().toString().equals("+关注"));

        View answer = row(root, R.id.rvQuestionDetailsList, 2);
        // The like count is captured before the tap and compared after; any change in the text
        // lets the wait pass.
        String likes = ((TextView) answer.findViewById(R.id.tvBBSThreadItemThreadLikeCount)).getText().toString();
        click(answer.findViewById(R.id.llBBSThreadItemThreadLike));
        waitFor("like undone", () -> !likes.equals(((TextView) row(root, R.id.rvQuestionDetailsList, 2)
                .findViewById(R.id.tvBBSThreadItemThreadLikeCount)).getText().toString()));
        click(answer.findViewById(R.id.tvBBSThreadItemUserName));
        assertEquals(UserCenterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(((ViewGroup) page.findViewById(R.id.llQuestionDetailsGroup)).getChildAt(0));
        assertEquals("30001", shadowOf(page).getNextStartedActivity().getStringExtra(GroupDetailsActivity.EXTRA_GROUP_ID));
        click(page.findViewById(R.id.tvQuestionDetailsGoAnswer));
        assertTrue(shadowOf(page).getNextStartedActivity().hasExtra("send_question_data"));
        // The description WebView exposes YGJSBridge. Its methods are called by reflection in the
        // order the page's script uses: first the '+'-joined image list, then the image to
        // preview, which opens ImageBrowserActivity.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webViewQuestionDetailsDesc)).getJavascriptInterface("YGJSBridge");
        // what the page's script calls on a tap on an image of the description
        for (String[] call : new String[][] {{"setImageArray", "http://img/a.png+http://img/b.png"}, {"previewImages", "http://img/b.png"}}) {
            java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(call[0], String.class);
            m.setAccessible(true);
            m.invoke(bridge, call[1]);
        }
        idle();
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // rowMenu opens the answer's more menu and taps an item: report starts ReportActivity, and
        // shield removes the answer from the page.
        rowMenu(row(root, R.id.rvQuestionDetailsList, 2), R.id.imvBBSThreadItemMore, R.id.tvListOperatePopReport);
        assertEquals(ReportActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        rowMenu(row(root, R.id.rvQuestionDetailsList, 2), R.id.imvBBSThreadItemMore, R.id.tvListOperatePopShield);
        waitFor("answer blocked", () -> !screen(page).contains("看需求，拍照多就值得。"));

        // The more-answers link opens the list, and tapping its first title leads back to details
        // for 50001.
        click(page.findViewById(R.id.tvQuestionDetailsMoreAnswer));
        BBSQuestionWithAnswerListActivity all = startNext(page, BBSQuestionWithAnswerListActivity.class);
        waitForText(all, "新款手机值得买吗？");
        click(row(all.getWindow().getDecorView(), R.id.rvQuestionWithAnswerList, 0).findViewById(R.id.tvQuestionWithAnswerItemTitle));
        assertEquals("50001", shadowOf(all).getNextStartedActivity().getStringExtra("questionId"));

        // the asker deletes the question from the share sheet
        click(page.findViewById(R.id.titleBarBBSQuestionDetails).findViewById(R.id.llTitleBarRightView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llReportDeleteRoot));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitForText(page, "问题已删除");
    }

    /** Without a keyword to fall back on, an empty search is refused; a word searched again moves to the top of the history once. */
    @Test
    public void emptySearchRefusedAndHistoryKeepsEachWordOnce() {
        // Built with no intent, so there is no hot word: a blank keyword gives a toast and shows
        // no results.
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(page, "  ");
        assertEquals("请输入关键字\n", texts(ShadowToast.getLatestToast().getView()));
        assertFalse(page.findViewById(R.id.llSearchResult).isShown());
        // 手机 is searched twice; the second search moves it to the top instead of adding a
        // duplicate, which leaves 手机 then 美食.
        search(page, "手机");
        search(page, "美食");
        search(page, "手机");
        // logged out, following a found group opens the login page
        ViewPager pager = page.findViewById(R.id.viewPagerSearchResult);
        pager.setCurrentItem(1);
        idle();
        View root = page.getWindow().getDecorView();
        waitFor("group results", () -> texts(root.findViewById(R.id.rvSearchGroupTab)).contains("手机圈"));
        // Logged out, the follow button on a group starts LoginActivity rather than changing the
        // follow.
        click(row(root, R.id.rvSearchGroupTab, 0).findViewById(R.id.tvSearchGroupItemAttention));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Emptying the box shows the history again. Row 1 being 美食 and the list holding just two
        // lines shows there is no duplicate.
        type(page, R.id.etTabHomeHeadSearch, "");
        assertEquals("美食\n", texts(row(page.getWindow().getDecorView(), R.id.rvSearchHistoryList, 1)));
        assertEquals("手机\n美食\n", texts(page.findViewById(R.id.rvSearchHistoryList)));
    }

    /** A question the server does not have shows its message; logged out, follow and answer open the login page. */
    @Test
    public void missingQuestionShowsServerMessageAndLoggedOutActionsOpenLogin() {
        // The server has no question 59999: its message is shown and the content layout stays
        // hidden.
        Intent intent = new Intent().putExtra("questionId", "59999");
        BBSQuestionDetailsActivity missing = Robolectric.buildActivity(BBSQuestionDetailsActivity.class, intent).setup().get();
        waitForText(missing, "问题不存在或已删除");
        assertFalse(missing.findViewById(R.id.llQuestionDetailContentLayout).isShown());

        intent = new Intent().putExtra("questionId", "50002");
        BBSQuestionDetailsActivity page = Robolectric.buildActivity(BBSQuestionDetailsActivity.class, intent).setup().get();
        waitForText(page, "北京周边哪里好玩？");
        // getNextStartedActivity consumes each start, so each loop pass checks only the start
        // caused by its own tap.
        for (int id : new int[] {R.id.tvQuestionDetailsAttention, R.id.tvQuestionDetailsGoAnswer}) {
            click(page.findViewById(id));
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** On one's own answer the menu offers delete alone; the deleted answer is gone from the server's list too. */
    @Test
    public void ownAnswerOffersOnlyDelete() {
        // 13800000001 wrote the answer on 50001, so its menu hides shield and report.
        loginWithPassword("13800000001", "pass1234");
        Intent intent = new Intent().putExtra("questionId", "50001");
        BBSQuestionDetailsActivity page = Robolectric.buildActivity(BBSQuestionDetailsActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        waitForText(page, "看需求，拍照多就值得。");
        click(row(root, R.id.rvQuestionDetailsList, 2).findViewById(R.id.imvBBSThreadItemMore));
        // The menu is a PopupWindow, taken from Robolectric's record of the latest one shown.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopShield).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopReport).getVisibility());
        click(menu.findViewById(R.id.tvListOperatePopDelete));
        // In this dialog the negative button confirms the delete.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitFor("answer deleted", () -> !screen(page).contains("看需求，拍照多就值得。"));
        // A new details page loads again from the server, which shows the answer was deleted there
        // and not just removed from the list.
        BBSQuestionDetailsActivity again = Robolectric.buildActivity(BBSQuestionDetailsActivity.class, intent).setup().get();
        waitForText(again, "新款手机值得买吗？");
        assertFalse(screen(again).contains("看需求，拍照多就值得。"));
    }
}
