/*
 * Builds the Q&A home tab. It has a header with a search bar and a message badge, and a two-page
 * pager of hot and waiting question lists with custom tab views. bindViews calls initSendButton,
 * which wires the send button and also builds the header and the tabs. loadData then fills the
 * header from ConfigManager values. onDbEvent hides or redraws the badge and the hot word, and the
 * messageDeleted and hidden flags decide when onHiddenChanged may redraw the badge. Each onResume
 * posts a message that fires one second later; it reads the host activity's pending route,
 * switches the pager and clears that route.
 */
package com.gallezo.youguo.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.adapter.YGFragmentPageAdapter;
import com.gallezo.youguo.ui.home.question.HotQuestionListFragment;
import com.gallezo.youguo.ui.home.question.WaitQuestionListFragment;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.CreatePostDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答 tab主页
 */
public class QuestionTabHomeFragment extends BaseFragment {

    private static final String TAG = "QuestionTabHomeFragment";
    //定时刷新
    private static final int MSG_REFRESH_TAB = 0X101;
    /**
     * 各个Tab
     */
    public static final int TAB_HOT_INDEX = 0;
    public static final int TAB_WAIT_INDEX = 1;
    /**
     * Set in onAttach by casting the context, so the host must be a YGHomeActivity; it is null
     * before attach.
     */
    YGHomeActivity activity;
    //搜索封装
    private LinearLayout searchLayout;
    private TextView searchText;
    //通知
    private RelativeLayout notifyLayout;
    private TextView messageNotifyText;
    //tab
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private YGFragmentPageAdapter pageAdapter;
    //tab index
    private int currentTabIndex = TAB_HOT_INDEX;
    /**
     * Titles in page order. Entry i must match fragments entry i, because the tab loop in
     * initTabLayout sets titles by index.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    //发帖
    private ImageButton sendButton;
    //各个tab
    private HotQuestionListFragment hotFragment;
    private WaitQuestionListFragment waitFragment;
    //搜索热词
    private String hotWord = ""; //默认为空
    //删除
    private boolean messageDeleted = false;
    /**
     * Holds the last value passed to onHiddenChanged. While it is true, a MessageEntity UPDATE
     * does not redraw the badge.
     */
    private boolean hidden = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Its
     * only message, MSG_REFRESH_TAB, is posted by onResume and removed in onDestroyView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_TAB) {
                refreshTabIndexByHomeTab();
            }
        }
    };

    /**
     * 初始化发帖按钮
     */
    private void initSendButton(View rootView) {
        sendButton = rootView.findViewById(R.id.imvQuestionTabHomeSendButton);
        sendButton.setOnClickListener(view -> {
            // A logged-out user goes to the login page and never sees the dialog.
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                LogController.logInfoWithTag(TAG, "sendButtonListener  no login.");
                PageNavigator.openLoginPage(activity);
                return;
            }
            // The dialog is built on the top activity from ActivityStackManager, not on this
            // fragment's activity. Its three choices go to QuestionTabHomeActionListener.
            CreatePostDialog dialog = new CreatePostDialog
                    .Builder(ActivityStackManager.getInstance().getTopActivity())
                    .setListener(new QuestionTabHomeActionListener(this))
                    .setCancelable(true)
                    .create();

            dialog.show();
        });
        // Header and tab setup also run here, so bindViews needs only this one call. loadData
        // later depends on the searchText and messageNotifyText fields set by initHeaderView.
        initHeaderView(rootView);
        initTabLayout(rootView);
    }

    private void initTabTitles() {
        // Cleared first so that a repeated call still leaves exactly two titles.
        tabTitles.clear();
        tabTitles.add("热门问答");
        tabTitles.add("等你来答");
    }

    /**
     * 刷新热词
     */
    private void refreshHotWord() {
        // An empty config value returns early and leaves the search text as it was, so an earlier
        // hot word or the layout's text stays on screen.
        hotWord = ConfigManager.getInstance().getString("key_tab_home_hotword", "");
        if (TextUtils.isEmpty(hotWord)) {
            return;
        }
        searchText.setText(hotWord);
    }

    /**
     * 刷新消息通知
     */
    private void refreshMessageView() {
        // When logged out the badge is hidden whatever count is stored.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            messageNotifyText.setVisibility(View.GONE);
            return;
        }
        // A count of 0 hides the badge. Any other count, including a negative one, is shown
        // through formatCountDisplay with 99 passed as its first argument.
        int mainCount = ConfigManager.getInstance().getInt("key_new_message_total_count", 0);
        LogController.debugWithTag(TAG, "refreshMessageView()  mainCount=" + mainCount);
        if (mainCount == 0) {
            messageNotifyText.setVisibility(View.GONE);
        } else {
            messageNotifyText.setVisibility(View.VISIBLE);
            messageNotifyText.setText(CommonUtils.formatCountDisplay(
                    99, mainCount));
        }
    }

    private void refreshTabIndexByHomeTab() {
        LogController.logInfoWithTag(TAG, "refreshTabIndexByHomeTab() ");
        // The delayed message can arrive after the activity starts finishing, so it is checked
        // first.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String bbsTabIndex = activity.getBbsTabIndex();
        if (TextUtils.isEmpty(bbsTabIndex)) {
            return;
        }
        // Only the two question-home routes are handled. Any other route returns here without
        // calling resetPendingState.
        if (bbsTabIndex.equals("/youguo/bbs/question/home?subTab=hot")
                || bbsTabIndex.equals("/youguo/bbs/question/home?subTab=wait")) {
            // For example, "/youguo/bbs/question/home?subTab=wait" sets currentTabIndex to 1 and
            // moves the pager to the waiting list.
            switch (bbsTabIndex) {
                case "/youguo/bbs/question/home?subTab=hot":
                    currentTabIndex = TAB_HOT_INDEX;
                    break;

                case "/youguo/bbs/question/home?subTab=wait":
                    currentTabIndex = TAB_WAIT_INDEX;
                    break;
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(currentTabIndex);
            }
            if (activity != null) {
                // Runs only after one of the two routes has been applied to currentTabIndex.
                activity.resetPendingState();
            }
        }
    }

    public QuestionTabHomeFragment() {
        // Required empty public constructor
    }

    public static QuestionTabHomeFragment newInstance(Bundle args) {
        QuestionTabHomeFragment fragment = new QuestionTabHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initHeaderData() {
        LogController.logInfoWithTag(TAG, "initHeaderData()");
        //消息通知
        refreshMessageView();
        //热词
        refreshHotWord();
    }

    /**
     * List order fixes page order: the hot list is page 0 (TAB_HOT_INDEX) and the waiting list is
     * page 1 (TAB_WAIT_INDEX). The list is not cleared here, so each call appends two more
     * entries.
     */
    private void initFragments() {
        hotFragment = HotQuestionListFragment.newInstance();
        waitFragment = WaitQuestionListFragment.newInstance();
        fragments.add(hotFragment);
        fragments.add(waitFragment);
    }

    private void initHeaderView(@NonNull final View rootView) {
        searchLayout = rootView.findViewById(R.id.llTabHomeHeadSearch);
        searchText = rootView.findViewById(R.id.tvTabHomeHeadSearch);
        notifyLayout = rootView.findViewById(R.id.rlTabHomeNotify);
        messageNotifyText = rootView.findViewById(R.id.tvTabHomeMessageNotify);

        searchLayout.setOnClickListener(v -> {
            // Passes the current hotWord, which stays "" until refreshHotWord reads a non-empty
            // config value.
            PageNavigator.openSearchPage(activity, hotWord, 0);
        });

        notifyLayout.setOnClickListener(v -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
            PageNavigator.openMessageHomePage(activity, 0);

            // Posts a MessageEntity DELETE, the same event that onDbEvent handles by hiding the
            // badge and setting messageDeleted.
            EventManager.post(new EventEntity<MessageEntity>(
                    MessageEntity.class, EventType.DELETE, new MessageEntity()));
        });
    }

    private void initTabLayout(final View rootView) {
        tabLayout = rootView.findViewById(R.id.tabLayoutQuestionTabHome);
        viewPager = rootView.findViewById(R.id.viewPagerQuestionTabHome);
        //初始化
        initFragments();
        initTabTitles();
        // The child fragment manager makes the two list pages nested fragments of this one.
        pageAdapter = new YGFragmentPageAdapter(getChildFragmentManager(), activity);
        pageAdapter.setFragments(fragments);
        pageAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, 2, so neither list page is torn down when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // On first build currentTabIndex is TAB_HOT_INDEX (0), unless a route applied earlier
        // changed it.
        viewPager.setCurrentItem(currentTabIndex);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Each tab gets its own inflated view. The selected index gets color_333333 and a visible
        // underline; the others get color_999999 and an invisible underline.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(activity).inflate(
                    R.layout.view_user_center_tab_textview, null);
            final TextView titleText = customView.findViewById(R.id.tvUserCenterTab);
            View lineView = customView.findViewById(R.id.viewLineUserCenterTab);
            // getTabAt returns null for an out-of-range index. The custom view is still styled,
            // but it is attached only when the tab exists.
            if (tab != null) {
                tab.setCustomView(customView);
            }
            if (i == currentTabIndex) {
                titleText.setTextColor(getResources().getColor(R.color.color_333333));
                lineView.setVisibility(View.VISIBLE);
            } else {
                titleText.setTextColor(getResources().getColor(R.color.color_999999));
                // INVISIBLE rather than GONE keeps the underline's space, so the title does not
                // shift when the selection changes.
                lineView.setVisibility(View.INVISIBLE);
            }
            titleText.setText(tabTitles.get(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps currentTabIndex in step with taps and swipes, not just with routes.
                currentTabIndex = tab.getPosition();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView titleText = customView.findViewById(R.id.tvUserCenterTab);
                    titleText.setTextColor(getResources().getColor(R.color.color_333333));
                    customView.findViewById(R.id.viewLineUserCenterTab).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView titleText = customView.findViewById(R.id.tvUserCenterTab);
                    titleText.setTextColor(getResources().getColor(R.color.color_999999));
                    customView.findViewById(R.id.viewLineUserCenterTab).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Needs messageNotifyText and searchText, which are set only by bindViews through
        // initSendButton.
        initHeaderData();
    }

    @Override
    protected void bindViews() {
        // rootView can be null, and then no views are wired. loadData would then fail on the null
        // header fields.
        if (rootView != null) {
            initSendButton(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity entity) {
        super.onDbEvent(entity);
        // Events with no class or type are ignored.
        if (entity == null || entity.getCls() == null || entity.getType() == null) {
            return;
        }
        // DELETE hides the badge, and onHiddenChanged keeps it hidden until an UPDATE brings new
        // counts and clears messageDeleted.
        if (entity.getCls() == MessageEntity.class) {
            if (entity.getType() == EventType.DELETE) {
                messageDeleted = true;
                messageNotifyText.setVisibility(View.GONE);
            } else if (entity.getType() == EventType.UPDATE) {
                messageDeleted = false;
                //是否可见
                if (hidden) {
                    return;
                }
                if (!messageDeleted) { //未删除
                    refreshMessageView();
                }
            }
        } else if (entity.getCls() == String.class &&
                entity.getType() == EventType.UPDATE) {
            //刷新热搜词
            refreshHotWord();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a YGHomeActivity.
        activity = (YGHomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        setLayoutId(R.layout.layout_fragment_question_tab_home);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops a pending tab refresh so it cannot run after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogController.logInfoWithTag(TAG, "onHiddenChanged （） hidden = " + hidden);
        // Stored before the check so that later UPDATE events know whether the tab is visible.
        this.hidden = hidden;
        if (!hidden && !messageDeleted) {
            refreshMessageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            // Removing any queued message first leaves one refresh, one second after the latest
            // resume, even when resumes come quickly.
            if (handler.hasMessages(MSG_REFRESH_TAB)) {
                handler.removeMessages(MSG_REFRESH_TAB);
            }
            handler.sendEmptyMessageDelayed(MSG_REFRESH_TAB, 1000L);
        }
    }
}
