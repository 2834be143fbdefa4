package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.home.BBSTabHomeFragment;
import com.gallezo.youguo.ui.home.QuestionTabHomeFragment;
import com.gallezo.youguo.ui.home.bbs.AttentionFragment;
import com.gallezo.youguo.ui.home.bbs.CommonFragment;
import com.gallezo.youguo.ui.home.bbs.RecommendFragment;
import com.gallezo.youguo.ui.home.bbs.SaleFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.gallezo.youguo.ui.topic.BBSTopicListActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The BBS home tab and its feeds (jobs J2, J11 to J19), from the launcher on. */
public class BbsHomeJobsTest extends AppTestBase {

    private ActivityController<YGHomeActivity> homeController;

    /** As launchToHome, keeping the controller so that later intents reach the same home. */
    private YGHomeActivity home() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvWebViewDialogConfirm));
        homeController = Robolectric.buildActivity(YGHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        YGHomeActivity home = homeController.get();
        waitFor("the channel tabs", () -> tabs(home).getTabCount() > 0);
        return home;
    }

    /** A tap on a view that may act through a change listener rather than a click listener. */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Home started itself again: as Android does, it pauses, gets the new intent and resumes. */
    private void reopen(YGHomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(YGHomeActivity.class.getName(), next.getComponent().getClassName());
        homeController.pause().newIntent(next).resume();
        later(1100);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static BBSTabHomeFragment bbs(YGHomeActivity home) {
        return (BBSTabHomeFragment) home.getSupportFragmentManager().getFragments().get(YGHomeActivity.TAB_BBS);
    }

    private static TabLayout tabs(YGHomeActivity home) {
        return bbs(home).getView().findViewById(R.id.tabLayoutBBSTabHome);
    }

    private static ViewPager pager(YGHomeActivity home) {
        return bbs(home).getView().findViewById(R.id.viewPagerBBSTabHome);
    }

    private static Fragment page(YGHomeActivity home, int index) {
        return ((FragmentPagerAdapter) pager(home).getAdapter()).getItem(index);
    }

    /** The thread list of a channel page. */
    private static RecyclerView list(Fragment page) {
        for (int id : new int[]{R.id.rvUserAttentionThreadList, R.id.rvBRHomeThreadList, R.id.rvBBSSaleHome, R.id.rvBBSHomeCommonTab}) {
            if (page.getView().findViewById(id) != null) {
                return page.getView().findViewById(id);
            }
        }
        throw new AssertionError("no thread list on " + page);
    }

    private static SmartRefreshLayout refresher(Fragment page) {
        return (SmartRefreshLayout) find(page.getView(), SmartRefreshLayout.class, 0);
    }

    private static View find(View root, Class<?> type, int skip) {
        List<View> found = new ArrayList<>();
        collectViews(root, type, found);
        return found.get(skip);
    }

    private static void collectViews(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The thread rows a list shows, as their content texts. */
    private static List<String> rows(RecyclerView list) {
        relayout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tvBBSThreadItemContent);
            if (content != null) {
                out.add(content.getText().toString());
            }
        }
        return out;
    }

    private static View row(RecyclerView list, String content) {
        relayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvBBSThreadItemContent);
            if (text != null && text.getText().toString().contains(content)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void relayout(View view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static boolean has(RecyclerView list, String content) {
        return row(list, content) != null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The app's toasts carry their text in a custom view. */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void subTabLinksOpenTheirPagesAndASaleLinkPresetsTheFilter() {
        YGHomeActivity home = home();
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        waitFor("the sale thread", () -> has(recommend, "北京部分门店参加"));
        click(row(recommend, "北京部分门店参加").findViewById(R.id.llBBSThreadItemSale));
        reopen(home);
        assertEquals(BBSTabHomeFragment.INDEX_SALE, pager(home).getCurrentItem());
        Fragment sale = page(home, BBSTabHomeFragment.INDEX_SALE);
        assertEquals("招商银行", text(sale.getView(), R.id.tvBBSSaleHomeFilterPlatform));
        assertEquals("北京市", text(sale.getView(), R.id.tvBBSSaleHomeFilterLocation));
        waitFor("the preset sale list", () -> has(list(sale), "北京部分门店参加") && !has(list(sale), "今天有效"));

        RouteManager.openUrl2(home, "wak://app" + YGHomeActivity.WAIT_QUESTION_URL);
        reopen(home);
        Fragment question = home.getSupportFragmentManager().getFragments().get(YGHomeActivity.TAB_QUESTION);
        assertFalse(question.isHidden());
        assertEquals(QuestionTabHomeFragment.TAB_WAIT_INDEX,
                ((ViewPager) question.getView().findViewById(R.id.viewPagerQuestionTabHome)).getCurrentItem());

        RouteManager.openUrl2(home, YGHomeActivity.ATTENTION_TAB_URL);
        reopen(home);
        assertFalse(bbs(home).isHidden());
        assertEquals(BBSTabHomeFragment.INDEX_ATTENTION, pager(home).getCurrentItem());
    }

    @Test
    public void bbsTabHasOneTabPerChannelAndItsHeaderActions() {
        YGHomeActivity home = home();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs(home).getTabCount(); i++) {
            titles.add(text(tabs(home).getTabAt(i).getCustomView(), R.id.tvHomeTab));
        }
        assertEquals(Arrays.asList("关注", "推荐", "优惠信息", "数码", "生活"), titles);
        assertEquals(BBSTabHomeFragment.INDEX_RECOMMEND, pager(home).getCurrentItem());
        Class<?>[] kinds = {AttentionFragment.class, RecommendFragment.class, SaleFragment.class, CommonFragment.class, CommonFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(titles.get(i), kinds[i].isInstance(page(home, i)));
        }
        assertEquals("1002", page(home, 4).getArguments().getString(CommonFragment.ARG_CHANNEL_ID));

        View header = bbs(home).getView();
        waitFor("the hot word", () -> "手机".equals(text(header, R.id.tvTabHomeHeadSearch)));
        click(header.findViewById(R.id.llTabHomeHeadSearch));
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("手机", search.getStringExtra("search_keyword"));

        click(header.findViewById(R.id.rlTabHomeNotify));
        assertStarted(home, LoginActivity.class);
        click(header.findViewById(R.id.imvBBSTabHomeSendButton));
        assertStarted(home, LoginActivity.class);

        loginWithPassword("13800000001", "pass1234");
        click(header.findViewById(R.id.imvBBSTabHomeSendButton));
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create.isShowing());
        assertNotNull(create.findViewById(R.id.ll_create_sale));
        create.dismiss();
        View badge = header.findViewById(R.id.tvTabHomeMessageNotify);
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        click(header.findViewById(R.id.rlTabHomeNotify));
        assertStarted(home, MessageHomeActivity.class);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void withoutTheChannelListTheDefaultTabsStay() {
        server.stop();
        YGHomeActivity home = home();
        assertEquals(3, tabs(home).getTabCount());
        assertTrue(page(home, BBSTabHomeFragment.INDEX_SALE) instanceof SaleFragment);
    }

    @Test
    public void recommendShowsBannerHotTopicsAndPagedThreads() {
        YGHomeActivity home = home();
        Fragment recommend = page(home, BBSTabHomeFragment.INDEX_RECOMMEND);
        View root = recommend.getView();
        ViewPager banner = root.findViewById(R.id.vpBRHomeBanner);
        waitFor("the banner", () -> banner.getChildCount() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlBRHomeBannerRoot).getVisibility());
        click(banner.getChildAt(0));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("EXTRA_WEBVIEW_URL"), web.getStringExtra("EXTRA_WEBVIEW_URL").startsWith(server.getBaseUrl() + "/share/"));

        RecyclerView topics = root.findViewById(R.id.rvBRHomeBBSTopicList);
        waitFor("the hot topics", () -> topics.getAdapter().getItemCount() > 0);
        relayout(topics);
        click(topics.getChildAt(0));
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), topic.getComponent().getClassName());
        assertNotNull(topic.getStringExtra("topicId"));
        click(root.findViewById(R.id.llBRHomeBBSTopicListMore));
        assertStarted(home, BBSTopicListActivity.class);

        RecyclerView threads = root.findViewById(R.id.rvBRHomeThreadList);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) threads.getAdapter();
        waitFor("the threads", () -> adapter.getData().size() == 5);
        // the second page is empty: the list stays and ends with the no-more footer
        refresher(recommend).autoLoadMore();
        waitFor("the end of the list", () -> { later(100); return adapter.getFooterLayoutCount() > 0; });
        assertEquals(5, adapter.getData().size());
        // pulling down starts again from the first page
        later(1000);
        assertTrue(refresher(recommend).autoRefresh());
        waitFor("the first page again", () -> { later(100); return adapter.getFooterLayoutCount() == 0 && adapter.getData().size() == 5; });
    }

    @Test
    public void homeTabsSwitchShowTheUnreadBadgeAndBackTwiceExits() {
        YGHomeActivity home = home();
        View badge = bbs(home).getView().findViewById(R.id.tvTabHomeMessageNotify);
        assertEquals(View.GONE, badge.getVisibility());
        loginWithPassword("13800000001", "pass1234");
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) badge).getText().toString());

        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        int[] buttons = {R.id.radio_button_question, R.id.radio_button_group, R.id.radio_button_user, R.id.radio_button_bbs};
        int[] shown = {YGHomeActivity.TAB_QUESTION, YGHomeActivity.TAB_GROUP, YGHomeActivity.TAB_USER, YGHomeActivity.TAB_BBS};
        for (int b = 0; b < buttons.length; b++) {
            tap(home.findViewById(buttons[b]));
            for (int i = 0; i < 4; i++) {
                assertEquals("tab " + i + " after button " + b, i != shown[b], tabs.get(i).isHidden());
            }
        }

        // back on another tab goes to BBS; on BBS a first back only warns, a second within 2 s exits
        tap(home.findViewById(R.id.radio_button_group));
        home.onBackPressed();
        idle();
        assertFalse(tabs.get(YGHomeActivity.TAB_BBS).isHidden());
        home.onBackPressed();
        assertEquals("请再次按下返回键退出", toastText());
        later(2100);
        home.onBackPressed();
        assertFalse("the 2 s window had passed", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
