/*
 * Drives the BBS home tab with Robolectric from the launcher on, against the stub server that the
 * base class starts for each test. Every test reaches home through home(), which accepts the
 * privacy dialog, builds YGHomeActivity from the intent the launcher queued, and keeps its
 * controller so that reopen() can hand later self-started intents to that same instance. The
 * lookup helpers walk from home's fragment list to the BBS fragment, its tab bar and pager, a
 * channel page, and that page's thread list and refresh layout. Rows are found by their content
 * text after a forced layout. Tests tap, log in or stop the server, then idle or advance the main
 * looper until lists, badges, toasts or started intents show the expected state.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.gallezo.youguo.util.PageNavigator;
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
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The BBS home tab and its feeds, from the launcher on. */
public class BbsHomeTest extends AppTestBase {

    /**
     * Each test gets a fresh instance, so this holds the controller of the home built in this test
     * only; reopen and the recreate test need it, and any test that calls home() sets it.
     */
    private ActivityController<YGHomeActivity> homeController;

    /** As launchToHome, keeping the controller so that later intents reach the same home. */
    private YGHomeActivity home() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        acceptPrivacy(launcher);
        // Builds home directly from the launcher's queued intent rather than through startNext, so
        // that the controller is kept; unlike startNext, this does not check which component the
        // intent names.
        homeController = Robolectric.buildActivity(YGHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        YGHomeActivity home = homeController.get();
        // The tabs are filled once the BBS fragment has its view and the channel request has been
        // handled, so a count above zero means the pager is ready to be indexed.
        waitFor("the channel tabs", () -> tabs(home).getTabCount() > 0);
        later(1100); // the launcher's sub-tab link is applied a second after home shows
        return home;
    }

    /** A tap on a view that may act through a change listener rather than a click listener. */
    private static void tap(View view) {
        // Unlike the base class's click, this does not assert that performClick returned true: a
        // bottom radio button may react only through a checked-change listener, in which case
        // performClick reports no click listener.
        view.performClick();
        idle();
    }

    /** Home started itself again: as Android does, it pauses, gets the new intent and resumes. */
    private void reopen(YGHomeActivity home) {
        // Consumes the intent home queued for itself; if nothing was started, next is null and the
        // getComponent call fails the test with an exception instead of an assertion message.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(YGHomeActivity.class.getName(), next.getComponent().getClassName());
        // Pause, new intent, then resume is the sequence an activity already on top goes through,
        // so home's new-intent handling runs on the same fragments that the test holds.
        homeController.pause().newIntent(next).resume();
        // As in home(), 1100 ms covers the sub-tab selection that home applies one second after it
        // shows.
        later(1100);
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward and runs every task posted with a delay up to that
        // point, without any real waiting; 1100 therefore runs a task posted with a 1000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static BBSTabHomeFragment bbs(YGHomeActivity home) {
        // Relies on the fragment manager listing home's tab fragments in the order of the TAB_
        // constants, which homeTabsSwitchShowTheUnreadBadgeAndBackTwiceExits also assumes.
        return (BBSTabHomeFragment) home.getSupportFragmentManager().getFragments().get(YGHomeActivity.TAB_BBS);
    }

    private static TabLayout tabs(YGHomeActivity home) {
        return bbs(home).getView().findViewById(R.id.tabLayoutBBSTabHome);
    }

    private static ViewPager pager(YGHomeActivity home) {
        return bbs(home).getView().findViewById(R.id.viewPagerBBSTabHome);
    }

    private static Fragment page(YGHomeActivity home, int index) {
        // Takes the page object for a pager index from the adapter's getItem; the tests then read
        // its view, so they depend on the adapter returning the page it actually shows.
        return ((FragmentPagerAdapter) pager(home).getAdapter()).getItem(index);
    }

    /** The thread list of a channel page. */
    private static RecyclerView list(Fragment page) {
        // Tries each known thread-list id in turn and returns the first one that the page's view
        // contains, so one helper works for every kind of channel page.
        for (int id : new int[]{R.id.rvUserAttentionThreadList, R.id.rvBRHomeThreadList, R.id.rvBBSSaleHome, R.id.rvBBSHomeCommonTab}) {
            if (page.getView().findViewById(id) != null) {
                return page.getView().findViewById(id);
            }
        }
        // Reached only when the page's view has none of the four ids.
        throw new AssertionError("no thread list on " + page);
    }

    private static SmartRefreshLayout refresher(Fragment page) {
        // Index 0 picks the first refresh layout in a depth-first walk of the page; a page without
        // one makes find throw IndexOutOfBoundsException.
        return (SmartRefreshLayout) find(page.getView(), SmartRefreshLayout.class, 0);
    }

    /**
     * Skip indexes into the matches in depth-first order, counting the root itself; pickLocation
     * passes 0 and 1 to get the first and second NumberPicker of the picker dialog.
     */
    private static View find(View root, Class<?> type, int skip) {
        List<View> found = new ArrayList<>();
        collectViews(root, type, found);
        return found.get(skip);
    }

    /**
     * Pre-order walk: a view is added before its children, which fixes the order that find's skip
     * index counts in.
     */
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

    /**
     * Only attached children are searched, so the list is laid out first to bind rows for any data
     * changed since the last pass; the first row whose content text contains the given text wins,
     * and null means no attached row matched.
     */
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
        // Idling first runs pending main-thread posts, such as adapter updates from a reply,
        // before the measure picks up the rows.
        idle();
        // Exact width of 1080 and a height of at most 20000 lets the list grow to fit all its
        // rows, so far rows are attached rather than left off-screen; the layout then uses the
        // measured height.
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
        // The latest popup that the shadow application recorded, which is the menu or filter that
        // the last tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The app's toasts carry their text in a custom view. */
    private static String toastText() {
        // Reads the text from the toast's custom view; a toast without a custom view makes getView
        // return null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        // Consumes the next started intent, so two calls in a row check two separate starts, as in
        // the notify and send taps before login.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void subTabLinksOpenTheirPagesAndASaleLinkPresetsTheFilter() {
        YGHomeActivity home = home();
        // Recommend is the page selected at start, so its list loads without a tab selection.
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        waitFor("the sale thread", () -> has(recommend, "北京部分门店参加"));
        // Tapping the sale area of a recommend row makes home start itself again with a sub-tab
        // link, which reopen then delivers.
        click(row(recommend, "北京部分门店参加").findViewById(R.id.llBBSThreadItemSale));
        reopen(home);
        assertEquals(BBSTabHomeFragment.INDEX_SALE, pager(home).getCurrentItem());
        Fragment sale = page(home, BBSTabHomeFragment.INDEX_SALE);
        // The preset filter comes from the tapped thread: its platform and city show on the sale
        // page's two filter labels.
        assertEquals("招商银行", text(sale.getView(), R.id.tvBBSSaleHomeFilterPlatform));
        assertEquals("北京市", text(sale.getView(), R.id.tvBBSSaleHomeFilterLocation));
        // The preset list must hold the tapped sale and leave out the other one, so the filter
        // reached the request and did not just set the labels.
        waitFor("the preset sale list", () -> has(list(sale), "北京部分门店参加") && !has(list(sale), "今天有效"));

        // A route link is built by prefixing the scheme and host to the path constant;
        // RouteManager opens home again, this time on the question tab's wait page.
        RouteManager.openUrl(home, "wak://app" + YGHomeActivity.WAIT_QUESTION_URL);
        reopen(home);
        Fragment question = home.getSupportFragmentManager().getFragments().get(YGHomeActivity.TAB_QUESTION);
        assertFalse(question.isHidden());
        assertEquals(QuestionTabHomeFragment.TAB_WAIT_INDEX,
                ((ViewPager) question.getView().findViewById(R.id.viewPagerQuestionTabHome)).getCurrentItem());

        // This constant is passed to openUrl as it stands, with no prefix added.
        RouteManager.openUrl(home, YGHomeActivity.ATTENTION_TAB_URL);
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
        // Three tabs are there without the server (see withoutTheChannelListTheDefaultTabsStay);
        // the last two titles come from the channel list that the stub server returns.
        assertEquals(Arrays.asList("关注", "推荐", "优惠信息", "数码", "生活"), titles);
        assertEquals(BBSTabHomeFragment.INDEX_RECOMMEND, pager(home).getCurrentItem());
        // Each kind lines up with the title at the same index, so both server channels use the
        // common page.
        Class<?>[] kinds = {AttentionFragment.class, RecommendFragment.class, SaleFragment.class, CommonFragment.class, CommonFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(titles.get(i), kinds[i].isInstance(page(home, i)));
        }
        // The fifth page, index 4, gets its channel id from the channel list through the fragment
        // arguments.
        assertEquals("1002", page(home, 4).getArguments().getString(CommonFragment.ARG_CHANNEL_ID));

        View header = bbs(home).getView();
        // The search box shows the server's hot word, and the search screen is started with that
        // same word as its keyword extra.
        waitFor("the hot word", () -> "手机".equals(text(header, R.id.tvTabHomeHeadSearch)));
        click(header.findViewById(R.id.llTabHomeHeadSearch));
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("手机", search.getStringExtra("search_keyword"));

        click(header.findViewById(R.id.rlTabHomeNotify));
        // Logged out, both the notify and send buttons lead to login instead of their own screens.
        assertStarted(home, LoginActivity.class);
        click(header.findViewById(R.id.imvBBSTabHomeSendButton));
        assertStarted(home, LoginActivity.class);

        loginWithPassword("13800000001", "pass1234");
        click(header.findViewById(R.id.imvBBSTabHomeSendButton));
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create.isShowing());
        // Once logged in, the send button opens the create dialog, which offers a sale entry.
        assertNotNull(create.findViewById(R.id.ll_create_sale));
        create.dismiss();
        View badge = header.findViewById(R.id.tvTabHomeMessageNotify);
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        click(header.findViewById(R.id.rlTabHomeNotify));
        assertStarted(home, MessageHomeActivity.class);
        // Opening the message screen hides the badge at once, before any new counts arrive.
        assertEquals(View.GONE, badge.getVisibility());
        // the counts of a later login show the badge again, on every tab
        YGApplication.getInstance().logout();
        loginWithPassword("13800000001", "pass1234");
        waitFor("the badge back", () -> badge.getVisibility() == View.VISIBLE);
        // A radio button may act through a change listener, hence tap instead of click.
        tap(home.findViewById(R.id.radio_button_question));
        View questionBadge = fragment(home, QuestionTabHomeFragment.class).getView().findViewById(R.id.tvTabHomeMessageNotify);
        waitFor("the question tab's badge", () -> questionBadge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutTheChannelListTheDefaultTabsStay() {
        // Stopping the server before launch makes the channel request fail, so home keeps only its
        // three built-in tabs and the sale page stays at its default index.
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
        // The banner link is built on the stub server's base URL, so the check also shows that the
        // API host setting reached the link.
        assertTrue(web.getStringExtra("EXTRA_WEBVIEW_URL"), web.getStringExtra("EXTRA_WEBVIEW_URL").startsWith(server.getBaseUrl() + "/share/"));

        RecyclerView topics = root.findViewById(R.id.rvBRHomeBBSTopicList);
        waitFor("the hot topics", () -> topics.getAdapter().getItemCount() > 0);
        // Lays out the topic list so its first row is attached before being clicked.
        relayout(topics);
        click(topics.getChildAt(0));
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), topic.getComponent().getClassName());
        assertNotNull(topic.getStringExtra("topicId"));
        click(root.findViewById(R.id.llBRHomeBBSTopicListMore));
        assertStarted(home, BBSTopicListActivity.class);

        RecyclerView threads = root.findViewById(R.id.rvBRHomeThreadList);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) threads.getAdapter();
        // The stub server's first page for this feed holds five threads.
        waitFor("the threads", () -> adapter.getData().size() == 5);
        // the second page is empty: the list stays and ends with the no-more footer
        refresher(recommend).autoLoadMore();
        // Each check advances the clock by 100 ms, so the load-more animation and the posted reply
        // handling can finish between checks.
        waitFor("the end of the list", () -> { later(100); return adapter.getFooterLayoutCount() > 0; });
        assertEquals(5, adapter.getData().size());
        // pulling down starts again from the first page
        later(1000);
        assertTrue(refresher(recommend).autoRefresh());
        // Back on the first page, the no-more footer is gone and the five threads are there again.
        waitFor("the first page again", () -> { later(100); return adapter.getFooterLayoutCount() == 0 && adapter.getData().size() == 5; });
    }

    @Test
    public void attentionLeadsToLoginThenListsWhatTheUserFollowsPaged() {
        YGHomeActivity home = home();
        // Selecting the tab, then idling, lets the attention page create its view before its list
        // is read.
        tabs(home).getTabAt(BBSTabHomeFragment.INDEX_ATTENTION).select();
        idle();
        Fragment attention = page(home, BBSTabHomeFragment.INDEX_ATTENTION);
        RecyclerView threads = list(attention);
        relayout(threads);
        // Logged out, the attention page shows an empty view whose action button leads to login.
        click(threads.findViewById(R.id.tvActionButtonEmptyView));
        assertStarted(home, LoginActivity.class);

        loginWithPassword("13800000002", "pass1234");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) threads.getAdapter();
        // After login, the page reloads by itself and shows the three threads that this user
        // follows.
        waitFor("the followed threads", () -> adapter.getData().size() == 3);
        assertTrue(has(threads, "欢迎来到有果") && has(threads, "拍照效果太好了") && has(threads, "看需求"));
        refresher(attention).autoLoadMore();
        waitFor("the end of the list", () -> { later(100); return adapter.getFooterLayoutCount() > 0; });
        assertEquals(3, adapter.getData().size());
    }

    @Test
    public void saleListFiltersByPlatformAndCityAndBackToNationwide() {
        YGHomeActivity home = home();
        tabs(home).getTabAt(BBSTabHomeFragment.INDEX_SALE).select();
        idle();
        View root = page(home, BBSTabHomeFragment.INDEX_SALE).getView();
        RecyclerView threads = list(page(home, BBSTabHomeFragment.INDEX_SALE));
        waitFor("both sales", () -> has(threads, "今天有效") && has(threads, "北京部分门店参加"));
        // Lets the refresh layout finish its closing animation before the first filter asks for a
        // new refresh.
        later(1000);

        click(root.findViewById(R.id.llBBSSaleHomeFilterPlatform));
        View platforms = popup().getContentView();
        click(platforms.findViewById(R.id.llSaleChoicePlatformECommerce));
        RecyclerView ecommerce = platforms.findViewById(R.id.rvSaleChoicePlatformECommerce);
        relayout(ecommerce);
        // The e-commerce section lists exactly these two platforms in this order; the first one is
        // then picked.
        assertEquals("京东\n淘宝\n", texts(ecommerce));
        click(ecommerce.getChildAt(0));
        assertEquals("京东", text(root, R.id.tvBBSSaleHomeFilterPlatform));
        waitFor("the 京东 sale only", () -> { later(100); return has(threads, "今天有效") && !has(threads, "北京部分门店参加"); });
        click(root.findViewById(R.id.llBBSSaleHomeFilterLocation));
        // With an e-commerce platform chosen, the location filter does not open but shows a toast.
        assertEquals("该平台暂不支持城市筛选", toastText());

        click(root.findViewById(R.id.llBBSSaleHomeFilterPlatform));
        // The bank section is read from the same popup's content, and its first bank is the one
        // the preset link used.
        RecyclerView banks = popup().getContentView().findViewById(R.id.rvSaleChoicePlatformBank);
        relayout(banks);
        click(banks.getChildAt(0));
        assertEquals("招商银行", text(root, R.id.tvBBSSaleHomeFilterPlatform));
        waitFor("the 招商银行 sale only", () -> { later(100); return !has(threads, "今天有效") && has(threads, "北京部分门店参加"); });
        // Each filter change clears the list and waits for a reply; settle keeps an early empty
        // list from passing the next check and gives the refresh layout time to accept the next
        // refresh.
        settle();
        // provinces: 全国, 北京市, 上海市, 浙江省, 广东省; each with 不限 first
        pickLocation(root, 4, 1);
        assertEquals("广州市", text(root, R.id.tvBBSSaleHomeFilterLocation));
        waitFor("no sale in 广州", () -> { later(100); return ((BaseQuickAdapter<?, ?>) threads.getAdapter()).getData().isEmpty(); });
        settle();
        // City 0 is the no-limit entry, so the label shows the province itself.
        pickLocation(root, 1, 0);
        assertEquals("北京市", text(root, R.id.tvBBSSaleHomeFilterLocation));
        waitFor("the sale in 北京", () -> { later(100); return has(threads, "北京部分门店参加"); });
        settle();
        pickLocation(root, 4, 1);
        waitFor("no sale in 广州", () -> { later(100); return !has(threads, "北京部分门店参加"); });
        settle();
        // Province 0 is the nationwide entry, which brings back the sale that the city filter left
        // out.
        pickLocation(root, 0, 0);
        assertEquals("全国", text(root, R.id.tvBBSSaleHomeFilterLocation));
        waitFor("the nationwide sale", () -> { later(100); return has(threads, "北京部分门店参加"); });
    }

    /** Taps the location filter, turns the two wheels and confirms. */
    private static void pickLocation(View saleRoot, int province, int city) {
        click(saleRoot.findViewById(R.id.llBBSSaleHomeFilterLocation));
        // The picker is the latest dialog; its decor view holds both wheels and the buttons.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int wheel = 0; wheel < 2; wheel++) {
            // NumberPicker's public setValue does not notify listeners, so its internal setter is
            // called with notify set to true, firing the value-change listener as a user scroll
            // would; wheel 0 takes the province and wheel 1 the city.
            ReflectionHelpers.callInstanceMethod(find(picker, NumberPicker.class, wheel), "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, wheel == 0 ? province : city),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        List<View> buttons = new ArrayList<>();
        collectViews(picker, android.widget.Button.class, buttons);
        // Takes the second Button in the dialog's depth-first order as the confirm button.
        click(buttons.get(1));
    }

    /**
     * The list is cleared at once and refilled by the server's reply, so an empty list may come before that reply;
     * and the refresh layout refuses a new refresh until its closing animation is over.
     */
    private static void settle() {
        // Real time passes here while waitFor keeps idling the looper, so replies arriving from
        // network threads are handled; the looper clock then moves a second for the refresh
        // layout's animation.
        long until = System.currentTimeMillis() + 500;
        waitFor("replies in flight", () -> System.currentTimeMillis() > until);
        later(1000);
    }

    @Test
    public void commonChannelListsItsThreadsPaged() {
        YGHomeActivity home = home();
        // Index 3 is the first channel from the server's list, after the three built-in pages.
        tabs(home).getTabAt(3).select();
        idle();
        Fragment digital = page(home, 3);
        RecyclerView threads = list(digital);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) threads.getAdapter();
        waitFor("the channel's threads", () -> adapter.getData().size() == 3);
        assertTrue(has(threads, "欢迎来到有果") && has(threads, "拍照效果太好了") && has(threads, "看需求"));
        refresher(digital).autoLoadMore();
        waitFor("the end of the list", () -> { later(100); return adapter.getFooterLayoutCount() > 0; });
        assertEquals(3, adapter.getData().size());
    }

    /** Home with the recommend and sale lists loaded, logged in as the second seed user. */
    private YGHomeActivity homeWithListsLoggedIn() {
        return withListsLoggedIn(home());
    }

    private static YGHomeActivity withListsLoggedIn(YGHomeActivity home) {
        loginWithPassword("13800000002", "pass1234");
        // Selecting the sale tab and then going back to recommend makes both pages load their
        // lists.
        tabs(home).getTabAt(BBSTabHomeFragment.INDEX_SALE).select();
        idle();
        tabs(home).getTabAt(BBSTabHomeFragment.INDEX_RECOMMEND).select();
        // Indexes 1 and 2 are the recommend and sale pages; both sales must show in both lists
        // before a test acts on them.
        waitFor("both lists", () -> has(list(page(home, 1)), "北京部分门店参加") && has(list(page(home, 2)), "北京部分门店参加")
                && has(list(page(home, 1)), "今天有效") && has(list(page(home, 2)), "今天有效"));
        return home;
    }

    private static String likes(RecyclerView threads, String content) {
        // Returns the row's count text, with " liked" added when the icon is selected; the
        // assertion first checks that text and icon agree, so a half-updated row fails here.
        View row = row(threads, content);
        assertEquals(row.findViewById(R.id.tvBBSThreadItemThreadLikeCount).isSelected(),
                row.findViewById(R.id.imvBBSThreadItemThreadLikeIcon).isSelected());
        return text(row, R.id.tvBBSThreadItemThreadLikeCount) + (row.findViewById(R.id.imvBBSThreadItemThreadLikeIcon).isSelected() ? " liked" : "");
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndIconInEveryList() {
        YGHomeActivity home = home();
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        waitFor("the threads", () -> has(recommend, "北京部分门店参加"));
        // Logged out, a tap on like leads to login instead of liking.
        click(row(recommend, "北京部分门店参加").findViewById(R.id.llBBSThreadItemThreadLike));
        assertStarted(home, LoginActivity.class);

        withListsLoggedIn(home);
        RecyclerView sale = list(page(home, BBSTabHomeFragment.INDEX_SALE));
        // With no like, the count text shows the plain label checked here instead of a number.
        assertEquals("赞", likes(recommend, "北京部分门店参加"));
        click(row(recommend, "北京部分门店参加").findViewById(R.id.llBBSThreadItemThreadLike));
        // The like shows in the recommend row and, without any reload, in the sale row of the same
        // thread; the unlike from the sale list then clears both.
        waitFor("the like", () -> "1 liked".equals(likes(recommend, "北京部分门店参加")));
        assertEquals("1 liked", likes(sale, "北京部分门店参加"));
        click(row(sale, "北京部分门店参加").findViewById(R.id.llBBSThreadItemThreadLike));
        waitFor("the unlike", () -> "赞".equals(likes(sale, "北京部分门店参加")));
        assertEquals("赞", likes(recommend, "北京部分门店参加"));
    }

    @Test
    public void blockingAThreadRemovesItFromEveryList() {
        YGHomeActivity home = homeWithListsLoggedIn();
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        click(row(recommend, "北京部分门店参加").findViewById(R.id.imvBBSThreadItemMore));
        View menu = popup().getContentView();
        // For another user's thread, the more menu hides delete and offers block.
        assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopDelete).getVisibility());
        click(menu.findViewById(R.id.tvListOperatePopShield));
        waitFor("the thread to leave both lists", () -> !has(recommend, "北京部分门店参加")
                && !has(list(page(home, BBSTabHomeFragment.INDEX_SALE)), "北京部分门店参加"));
        // the server keeps it hidden from this user
        later(1000);
        // Waits a second so the refresh layout accepts the refresh; the first page then holds four
        // of the stub's five threads.
        assertTrue(refresher(page(home, BBSTabHomeFragment.INDEX_RECOMMEND)).autoRefresh());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recommend.getAdapter();
        waitFor("the first page again", () -> { later(100); return adapter.getData().size() == 4; });
        assertFalse(has(recommend, "北京部分门店参加"));
    }

    @Test
    public void reportingAThreadSendsTheChosenReason() {
        YGHomeActivity home = homeWithListsLoggedIn();
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        click(row(recommend, "北京部分门店参加").findViewById(R.id.imvBBSThreadItemMore));
        click(popup().getContentView().findViewById(R.id.tvListOperatePopReport));
        ReportActivity report = startNext(home, ReportActivity.class);
        View submit = report.findViewById(R.id.tvReport);
        // Submit stays disabled until a reason is picked; the second reason row is then checked.
        assertFalse(submit.isEnabled());
        RecyclerView reasons = report.findViewById(R.id.rvReportList);
        relayout(reasons);
        click(reasons.getChildAt(1).findViewById(R.id.llReportListItemChecked));
        assertTrue(submit.isEnabled());
        click(submit);
        // The report screen finishes itself once the server accepts the report, and the toast
        // confirms it.
        waitFor("the report", report::isFinishing);
        assertEquals("举报成功", toastText());
    }

    @Test
    public void deletingOwnThreadAsksFirstThenRemovesItEverywhere() {
        YGHomeActivity home = homeWithListsLoggedIn();
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        RecyclerView sale = list(page(home, BBSTabHomeFragment.INDEX_SALE));
        // First cancels, then confirms the same delete, so the list must still hold the thread
        // after the cancel.
        for (String answer : new String[]{"取消", "确定"}) {
            // For the user's own thread, the more menu hides block and report and shows delete.
            click(row(sale, "今天有效").findViewById(R.id.imvBBSThreadItemMore));
            View menu = popup().getContentView();
            assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopShield).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.tvListOperatePopReport).getVisibility());
            click(menu.findViewById(R.id.tvListOperatePopDelete));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // In this dialog the cancel text sits on BUTTON_POSITIVE and the confirm text on
            // BUTTON_NEGATIVE; the next assertion checks that the button pressed carries the
            // expected text.
            click(confirm.getButton("取消".equals(answer) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
            assertEquals(answer, confirm.getButton("取消".equals(answer) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).getText().toString());
        }
        waitFor("the thread to leave both lists", () -> !has(sale, "今天有效") && !has(recommend, "今天有效"));
        // gone on the server too: a fresh first page leaves it out
        later(1000);
        assertTrue(refresher(page(home, BBSTabHomeFragment.INDEX_RECOMMEND)).autoRefresh());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recommend.getAdapter();
        // The fresh first page holds four threads, one fewer than the stub's five.
        waitFor("the first page again", () -> { later(100); return adapter.getData().size() == 4; });
        assertFalse(has(recommend, "今天有效"));
    }

    @Test
    public void whenTheServerIsDownALikeChangesNothingAndAListOffersARetry() throws Exception {
        YGHomeActivity home = withListsLoggedIn(home());
        RecyclerView recommend = list(page(home, BBSTabHomeFragment.INDEX_RECOMMEND));
        // The port is kept so the restarted server listens where the app's host setting already
        // points.
        int port = server.getPort();
        server.stop();
        click(row(recommend, "北京部分门店参加").findViewById(R.id.llBBSThreadItemThreadLike));
        // The like shows a loading dialog, which closes once the request fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the failed like", () -> !loading.isShowing());
        // The failed like leaves the count and icon as they were.
        assertEquals("赞", likes(recommend, "北京部分门店参加"));

        tabs(home).getTabAt(4).select();
        RecyclerView life = list(page(home, 4));
        // Selecting the last channel while the server is down gives an error empty view; it counts
        // as a retry only once it has a click listener.
        waitFor("the retry view", () -> { relayout(life); View retry = life.findViewById(R.id.tvActionButtonEmptyView);
            return retry != null && retry.hasOnClickListeners(); });
        // Restarting on the same port and storing the new server in the field lets the base
        // class's teardown stop it.
        server = StubServer.start(port);
        click(life.findViewById(R.id.tvActionButtonEmptyView));
        waitFor("the channel's threads", () -> has(life, "今天有效") && has(life, "北京部分门店参加"));
    }

    @Test
    public void aReportForAnotherReasonNeedsItsText() {
        YGHomeActivity home = home();
        loginWithPassword("13800000002", "pass1234");
        // Opens the report screen directly with a content type and id, skipping the thread menu.
        PageNavigator.openReportHomePage(home, "THREADS", "60004");
        ReportActivity report = startNext(home, ReportActivity.class);
        RecyclerView reasons = report.findViewById(R.id.rvReportList);
        relayout(reasons);
        // The last row is the other-reason row, which carries a text field.
        View other = reasons.getChildAt(reasons.getChildCount() - 1);
        click(other.findViewById(R.id.llReportListItemChecked));
        View submit = report.findViewById(R.id.tvReport);
        // Picking that reason alone does not enable submit.
        assertFalse(submit.isEnabled());
        TextView text = other.findViewById(R.id.etReportListItemTitle);
        text.setText("  ");
        click(submit);
        later(1000);
        // A text of only spaces is not sent: after a second the screen is still open.
        assertFalse("blank text was sent", report.isFinishing());
        text.setText("重复发帖");
        click(submit);
        waitFor("the report", report::isFinishing);
        assertEquals("举报成功", toastText());
    }

    @Test
    public void homeTabsSwitchShowTheUnreadBadgeAndBackTwiceExits() {
        YGHomeActivity home = home();
        View badge = bbs(home).getView().findViewById(R.id.tvTabHomeMessageNotify);
        assertEquals(View.GONE, badge.getVisibility());
        loginWithPassword("13800000001", "pass1234");
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        // The stub server's unread count for this user is two.
        assertEquals("2", ((TextView) badge).getText().toString());

        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        int[] buttons = {R.id.radio_button_question, R.id.radio_button_group, R.id.radio_button_user, R.id.radio_button_bbs};
        int[] shown = {YGHomeActivity.TAB_QUESTION, YGHomeActivity.TAB_GROUP, YGHomeActivity.TAB_USER, YGHomeActivity.TAB_BBS};
        for (int b = 0; b < buttons.length; b++) {
            tap(home.findViewById(buttons[b]));
            for (int i = 0; i < 4; i++) {
                // After each button, only the tab it shows is visible and the other three are
                // hidden.
                assertEquals("tab " + i + " after button " + b, i != shown[b], tabs.get(i).isHidden());
            }
        }

        // back on another tab goes to BBS; on BBS a first back only warns, a second within 2 s exits
        tap(home.findViewById(R.id.radio_button_group));
        // Back on a tab other than BBS returns to BBS without exiting.
        home.onBackPressed();
        idle();
        assertFalse(tabs.get(YGHomeActivity.TAB_BBS).isHidden());
        home.onBackPressed();
        assertEquals("请再次按下返回键退出", toastText());
        // Passing the two-second window makes the next back warn again instead of exiting; the
        // back right after it, inside the new window, finishes home.
        later(2100);
        home.onBackPressed();
        assertFalse("the 2 s window had passed", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Home recreated, as on a rotation, keeps its four tabs; a cold start with a tab index opens that tab. */
    @Test
    public void recreatedHomeKeepsFourTabsAndAStartingIndexOpensItsTab() {
        YGHomeActivity home = home();
        // Recreation must not add a second set of tab fragments, so exactly four fragments sit in
        // the home container.
        homeController.recreate();
        assertEquals(4, homeController.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.home_container).count());

        // The navigator starts home with a tab index; building a new home from that intent checks
        // the cold-start path, where the group tab is shown.
        PageNavigator.openHomeTabSelectedPage(home, YGHomeActivity.TAB_GROUP, "", null);
        Intent link = shadowOf(home).getNextStartedActivity();
        YGHomeActivity cold = Robolectric.buildActivity(YGHomeActivity.class, link).setup().get();
        assertFalse(cold.getSupportFragmentManager().getFragments().get(YGHomeActivity.TAB_GROUP).isHidden());
    }
}
