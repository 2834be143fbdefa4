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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.gallezo.youguo.ui.setting.ReportActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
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
        return bbs(home).getChildFragmentManager().getFragments().get(index);
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) find(page.getView(), RecyclerView.class, 0);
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

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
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
            for (int i = 0; i < tabs.size(); i++) {
                assertEquals("tab " + i + " after button " + b, i != shown[b], tabs.get(i).isHidden());
            }
        }

        // back on another tab goes to BBS; on BBS a first back only warns, a second within 2 s exits
        tap(home.findViewById(R.id.radio_button_group));
        home.onBackPressed();
        idle();
        assertFalse(tabs.get(YGHomeActivity.TAB_BBS).isHidden());
        home.onBackPressed();
        assertEquals("请再次按下返回键退出", ShadowToast.getTextOfLatestToast());
        later(2100);
        home.onBackPressed();
        assertFalse("the 2 s window had passed", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
