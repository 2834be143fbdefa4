package com.gallezo.youguo.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UpgradeManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.adapter.YGFragmentPageAdapter;
import com.gallezo.youguo.ui.home.bbs.AttentionFragment;
import com.gallezo.youguo.ui.home.bbs.CommonFragment;
import com.gallezo.youguo.ui.home.bbs.RecommendFragment;
import com.gallezo.youguo.ui.home.bbs.SaleFragment;
import com.gallezo.youguo.widget.CreatePostDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBSTabHomeFragment extends BaseFragment {

    private static final String TAG = "BBSTabHomeFragment";
    private static final int MSG_REFRESH_TAB = 0x302;
    /**
     * 关注
     */
    private static final int TAB_ID_ATTENTION = 0x111;
    /**
     * 推荐
     */
    private static final int TAB_ID_RECOMMEND = 0x222;
    /**
     * 优惠信息
     */
    private static final int TAB_ID_SALE = 0x333;

    /**
     * These positions hold only because createDefaultChannels lists attention, recommend and sale
     * first, and server channels are appended after them. Changing that order breaks
     * setCurrentItem and the initial tab highlight.
     */
    public static final int INDEX_ATTENTION = 0;
    public static final int INDEX_RECOMMEND = 1;
    public static final int INDEX_SALE = 2;


    YGHomeActivity activity;
    private RelativeLayout homeRoot;
    private View topView;

    private ImageButton sendButton;

    private LinearLayout searchLayout;

    private TextView searchText;

    private RelativeLayout notifyLayout;

    private TextView notifyText;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private RequestManager channelManager;

    /**
     * 当前搜索的关键字
     */
    private String searchKeyWord = "";
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private YGFragmentPageAdapter pageAdapter;
    private AttentionFragment attentionFragment;
    private RecommendFragment recommendFragment;
    private SaleFragment saleFragment;

    private int currentTab = INDEX_RECOMMEND;

    private boolean messageCleared = false;
    /**
     * 是否被隐藏
     */
    private boolean hidden = false;
    private ArrayList<TypeEntity> channels = new ArrayList<>();


    /**
     * 版本更新管理
     */
    private UpgradeManager updater = null;
    private boolean paused = false;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TAB: {
                    refreshTabIndexByHomeTab();
                    break;
                }
            }
        }
    };

    /**
     * 添加优惠信息
     *
     * @param typeEntity 频道
     */
    private void addSaleTab(TypeEntity typeEntity) {
        if (typeEntity == null || TextUtils.isEmpty(typeEntity.getTypeId())) {
            LogController.warnWithTag(TAG, "addSaleTab() typeEntity is null.");
            return;
        }

        int currentTabId = Integer.parseInt(typeEntity.getTypeId());
        // This is reached only from addTabs, which has already matched the sale id. The recheck
        // keeps other ids from creating a SaleFragment.
        if (currentTabId == TAB_ID_SALE) {
            tabTitles.add(typeEntity.getTypeName());
            saleFragment = new SaleFragment();
            tabFragments.add(saleFragment);
        }
    }

    /**
     * 检查App是否更新
     */
    private void checkAppUpdate() {
        // The manager and its callback are created once and reused by every later check.
        if (updater == null) {
            updater = new UpgradeManager(activity, true, (updateResult, errorMsg, upgradeDialog, upgradeData) -> {

                // Results that arrive while the fragment is paused are dropped. The check runs
                // again when onActivityResult gets REQUEST_CODE_UNKNOWN_SOURCES.
                if (!updateResult || paused) {
                    return;
                }

                if (upgradeData != null && upgradeData instanceof File) {
                    File apkFile = (File) upgradeData;
                    if (apkFile.exists() && apkFile.isFile()) {
                        if (updater != null) {
                            // When a downloaded APK file exists, installing replaces the dialog.
                            // If installApk throws, execution falls through and the dialog is
                            // shown instead.
                            try {
                                updater.installApk(activity, apkFile.getPath());
                                return;
                            } catch (Exception e) {
                                // 安装失败时继续显示更新弹框
                            }
                        }
                    }
                }

                // The dialog is not shown again if it is already visible or the activity is
                // finishing.
                if (!activity.isFinishing() && upgradeDialog != null && !upgradeDialog.isShowing()) {
                    upgradeDialog.show();
                }
            });
        }

        updater.checkUpdate();
    }

    public static BBSTabHomeFragment newInstance(Bundle b) {
        BBSTabHomeFragment fragment = new BBSTabHomeFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * 初始化数据
     */
    private void initHeaderData() {
        LogController.logInfoWithTag(TAG, "initHeaderData()");
        channelManager = new RequestManager();
        // channels starts over with the three defaults, so a repeated init does not stack
        // duplicates.
        channels.clear();

        channels.addAll(createDefaultChannels());

        loadChannelList();

        refreshMessageView();

        refreshHotWords();

        checkAppUpdate();
    }

    /**
     * 创建3个默认的频道
     */
    @NonNull
    private ArrayList<TypeEntity> createDefaultChannels() {
        ArrayList<TypeEntity> list = new ArrayList<>();
        TypeEntity attentionChannel = new TypeEntity();
        // The default ids are stored as decimal strings, so 0x111 becomes "273", 0x222 becomes
        // "546" and 0x333 becomes "819". addTabs parses them back to route each channel. A server
        // channel with one of these ids gets a default tab type and replaces the matching fragment
        // field.
        attentionChannel.setTypeId(String.valueOf(TAB_ID_ATTENTION));
        attentionChannel.setTypeName("关注");
        TypeEntity recommendChannel = new TypeEntity();
        recommendChannel.setTypeId(String.valueOf(TAB_ID_RECOMMEND));
        recommendChannel.setTypeName("推荐");
        TypeEntity saleChannel = new TypeEntity();
        saleChannel.setTypeId(String.valueOf(TAB_ID_SALE));
        saleChannel.setTypeName("优惠信息");
        list.add(attentionChannel);
        list.add(recommendChannel);
        list.add(saleChannel);
        return list;
    }

    /**
     * 根据频道列表添加Tab
     */
    private void addTabs(ArrayList<TypeEntity> typeEntityList) {

        // A null or empty list leaves the pager without an adapter.
        if (typeEntityList == null || typeEntityList.size() <= 0) {
            return;
        }

        int size = typeEntityList.size();
        // All pages are kept in memory, so switching tabs never destroys and recreates a channel
        // fragment.
        viewPager.setOffscreenPageLimit(size);
        for (int i = 0; i < size; i++) {
            TypeEntity typeEntity = typeEntityList.get(i);
            if (typeEntity == null) {
                continue;
            }
            // Every typeId reaching this point must be a decimal integer string, because parseInt
            // throws on anything else. The empty check in the add*Tab2 methods runs only after
            // this parse. Any id other than the three defaults becomes a CommonFragment tab.
            if (Integer.parseInt(typeEntity.getTypeId()) == TAB_ID_ATTENTION) {
                addAttentionTab(typeEntity);
            } else if (Integer.parseInt(typeEntity.getTypeId()) == TAB_ID_RECOMMEND) {
                addRecommendTab(typeEntity);
            } else if (Integer.parseInt(typeEntity.getTypeId()) == TAB_ID_SALE) {
                addSaleTab(typeEntity);
            } else {
                addCommonTab(typeEntity);
            }


        }
    }

    private void initSearchViews(View view) {
        searchLayout = view.findViewById(R.id.llTabHomeHeadSearch);
        searchText = view.findViewById(R.id.tvTabHomeHeadSearch);
        notifyLayout = view.findViewById(R.id.rlTabHomeNotify);
        notifyText = view.findViewById(R.id.tvTabHomeMessageNotify);


        searchLayout.setOnClickListener(v -> {
            //跳转到搜索页面
            PageNavigator.openSearchPage(activity, searchKeyWord, 0);
        });

        notifyLayout.setOnClickListener(v -> {
            // Opening messages requires login. Logged-out users go to the login page, and the
            // unread state is left untouched.
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                //未登录
                PageNavigator.openLoginPage(activity);
                return;
            }

            PageNavigator.openMessageHomePage(activity, 0);

            //设置未读消息为空
            EventManager.post(new EventEntity<>(MessageEntity.class, EventType.DELETE, new MessageEntity()));

        });

    }

    private void setupViewPager() {

        // tabTitles and tabFragments must stay the same length and in the same order. The loop
        // below reads tabTitles.get(i) for every tab.
        pageAdapter = new YGFragmentPageAdapter(getChildFragmentManager(), activity);
        pageAdapter.setFragments(tabFragments);
        pageAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(tabFragments.size());


        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(currentTab);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            //设置自定义的view;
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_tab_textview, null);
            TextView textView = (TextView) customView.findViewById(R.id.tvHomeTab);
            View lineView = customView.findViewById(R.id.viewHomeTabLine);
            if (tab != null) {
                tab.setCustomView(customView);
            }

            //设置默认选中
            if (i == viewPager.getCurrentItem()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_bbs_tab_selected_size));
                textView.setTextColor(getResources().getColor(R.color.color_333333));
                lineView.setVisibility(View.VISIBLE);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_bbs_tab_normal_size));
                textView.setTextColor(getResources().getColor(R.color.color_999999));
                lineView.setVisibility(View.INVISIBLE);
            }
            textView.setText(tabTitles.get(i));

        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab follows user selection, so a later setupViewPager or tab jump starts
                // from the last chosen position.
                currentTab = tab.getPosition();
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = (TextView) customView.findViewById(R.id.tvHomeTab);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_bbs_tab_selected_size));
                    textView.setTextColor(getResources().getColor(R.color.color_333333));
                    View lineView = customView.findViewById(R.id.viewHomeTabLine);
                    lineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = (TextView) customView.findViewById(R.id.tvHomeTab);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_bbs_tab_normal_size));
                    textView.setTextColor(getResources().getColor(R.color.color_999999));
                    View lineView = customView.findViewById(R.id.viewHomeTabLine);
                    lineView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTabViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayoutBBSTabHome);
        viewPager = view.findViewById(R.id.viewPagerBBSTabHome);

    }

    private void initViews(View view) {
        homeRoot = view.findViewById(R.id.rlHTHome);
        topView = view.findViewById(R.id.viewBBSTabHomeTop);
        sendButton = view.findViewById(R.id.imvBBSTabHomeSendButton);
        sendButton.setOnClickListener(v -> {
            // Creating a post requires login. The dialog is built on the top activity of the stack
            // with this fragment as its action listener.
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                //去登录
                LogController.logInfoWithTag(TAG, "sendButtonListener  no login.");
                PageNavigator.openLoginPage(activity);
                return;
            }


            Dialog dialog = new CreatePostDialog.Builder(ActivityStackManager.getInstance().getTopActivity())
                    .setListener(new BBSTabHomeActionListener(BBSTabHomeFragment.this))
                    .setCancelable(true)
                    .create();

            dialog.show();
        });


        initSearchViews(view);

        initTabViews(view);

    }

    /**
     * 刷新热词
     */
    private void refreshHotWords() {
        LogController.logInfoWithTag(TAG, "refreshHotWords() ");
        searchKeyWord = ConfigManager.getInstance().getString("key_tab_home_hotword", "");
        // With no hot word, the search hint keeps its layout text, and the search page opens with
        // the empty keyword.
        if (TextUtils.isEmpty(searchKeyWord)) {
            LogController.warnWithTag(TAG, "refreshHotWords() mSearchKeyWord is null.");
            return;
        }
        LogController.logInfoWithTag(TAG, "refreshHotWords() mSearchKeyWord = " + searchKeyWord);
        searchText.setText(searchKeyWord);
    }

    private void refreshMessageView() {
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            //未登录
            notifyText.setVisibility(View.GONE);
            return;
        }

        // A count of 0 hides the badge. Any other value is passed with the limit 99 to
        // formatCountDisplay.
        int mainCount = ConfigManager.getInstance().getInt("key_new_message_total_count", 0);
        LogController.debugWithTag(TAG, "refreshMessageView()  mainCount=" + mainCount);
        if (mainCount == 0) {
            notifyText.setVisibility(View.GONE);
        } else {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(CommonUtils.formatCountDisplay(99, mainCount));
        }
    }


    /**
     * 根据外部的跳转，刷新当前的Tab位置
     */
    private void refreshTabIndexByHomeTab() {
        LogController.logInfoWithTag(TAG, "refreshTabIndexByHomeTab() ");

        if (activity == null || activity.isFinishing()) {
            return;
        }

        String index1 = activity.getBbsTabIndex();
        // Only these three exact routes move the pager. Any other value leaves currentTab and the
        // activity's pending state untouched.
        if (!TextUtils.isEmpty(index1) &&
        (
            "/youguo/common/home?subTab=attention".equals(index1) ||
            "/youguo/common/home?subTab=recommend".equals(index1) ||
            "/youguo/common/home?subTab=sale".equals(index1)

        )
            ) {

            SaleEntity mSaleEntity = null;

            switch (index1){
                case "/youguo/common/home?subTab=attention":
                currentTab = INDEX_ATTENTION;
                break;
                case "/youguo/common/home?subTab=recommend":
                currentTab = INDEX_RECOMMEND;
                break;
                case "/youguo/common/home?subTab=sale":
                currentTab = INDEX_SALE;
                mSaleEntity = activity.getSaleEntity();
                break;

            }

            if (viewPager != null) {
                //判断是否要设置到当前值
                if (mSaleEntity != null && saleFragment != null) {
                    saleFragment.applySaleEntity(mSaleEntity);
                }
                viewPager.setCurrentItem(currentTab);
            }
            if (activity != null) {
                // The pending state is cleared only after a recognised route, so the same jump is
                // not replayed on the next resume.
                activity.resetPendingState();
            }

        }
    }


    /**
     * 拉取频道列表数据，完成后设置Tab
     */
    private void loadChannelList() {

        channelManager.requestBBSChannelList(new RequestManager.RequestCallback<ChannelListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int reqType, String reqUrl, Object reqDataTag) {

            }

            @Override
            public void onCompleted() {
                // Tabs are built from whatever channels holds when this callback runs. A server
                // list appended later does not add tabs, because nothing else here calls
                // setTabData.
                setTabData(channels);


            }

            @Override
            public void onSuccess(@Nullable ApiRequest request, @Nullable final ApiResult<ChannelListRsp> data, boolean isCache, Object reqDataTag) {

                if (activity.isFinishing() || data == null) {
                    return;
                }

                ChannelListRsp resultResponse = data.getData();
                if (resultResponse == null) {
                    return;
                }

                if (resultResponse != null && resultResponse.getChannelList() != null && resultResponse.getChannelList().size() > 0) {
                    // Server channels are appended after the three defaults, never inserted before
                    // them, so the INDEX_* positions stay valid.
                    channels.addAll(resultResponse.getChannelList());
                }


            }

            @Override
            public void onFailure(int reqType, int errorLevel, String reqUrl, Object reqDataTag) {

            }
        });
    }

    /**
     * 设置顶部标签列表数据和下部内容
     */
    private void setTabData(ArrayList<TypeEntity> channelList) {
        LogController.logInfoWithTag(TAG, "setTabData() channelList = " + (channelList == null ? " is null?" : channelList.toString()));
        // getChildFragmentManager in setupViewPager throws if the fragment is not attached, so
        // tabs are built only while isAdded() is true.
        if (!activity.isFinishing() && isAdded()) {

            if (channelList != null && channelList.size() > 0) {

                addTabs(channelList);
                setupViewPager();

            }
        }
    }

    private void addAttentionTab(TypeEntity typeEntity) {

        if (typeEntity == null || TextUtils.isEmpty(typeEntity.getTypeId())) {
            LogController.warnWithTag(TAG, "addAttentionTab() typeEntity is null.");
            return;
        }

        int currentTabId = Integer.parseInt(typeEntity.getTypeId());
        if (currentTabId == TAB_ID_ATTENTION) {
            tabTitles.add(typeEntity.getTypeName());
            attentionFragment = new AttentionFragment();
            tabFragments.add(attentionFragment);
        }

    }


    private void addCommonTab(TypeEntity typeEntity) {

        if (typeEntity == null || TextUtils.isEmpty(typeEntity.getTypeId())) {
            LogController.warnWithTag(TAG, "addCommonTab() typeEntity is null.");
            return;
        }

        tabTitles.add(typeEntity.getTypeName());
        Bundle tranData = new Bundle();
        // CommonFragment receives the channel id as the string under "channelId".
        tranData.putString("channelId", typeEntity.getTypeId());
        CommonFragment commonFragment = CommonFragment.newInstance(tranData);
        tabFragments.add(commonFragment);

    }

    private void addRecommendTab(TypeEntity typeEntity) {

        if (typeEntity == null || TextUtils.isEmpty(typeEntity.getTypeId())) {
            LogController.warnWithTag(TAG, "addRecommendTab() typeEntity is null.");
            return;
        }

        int currentTabId = Integer.parseInt(typeEntity.getTypeId());
        if (currentTabId == TAB_ID_RECOMMEND) {
            tabTitles.add(typeEntity.getTypeName());
            recommendFragment = new RecommendFragment();
            tabFragments.add(recommendFragment);
        }

    }

    @Override
    protected void loadData() {
        // initHeaderData writes to notifyText and searchText, which initViews assigns. The view
        // lookups must have run before this.
        initHeaderData();
    }

    @Override
    protected void bindViews() {

        if (rootView != null) {
            initViews(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity entity) {
        super.onDbEvent(entity);
        if (entity == null || entity.getCls() == null || entity.getType() == null) {
            return;
        }

        if (entity.getCls() == MessageEntity.class) {

            if (entity.getType() == EventType.DELETE) {
                // Once messages are cleared, onHiddenChanged no longer shows the badge until an
                // UPDATE brings new counts and sets messageCleared back to false.
                messageCleared = true;
                notifyText.setVisibility(View.GONE);
            } else if (entity.getType() == EventType.UPDATE) {
                messageCleared = false;

                // Updates are skipped while hidden. onHiddenChanged refreshes the badge when the
                // fragment is shown again.
                if (hidden) {
                    return;
                }

                if (!messageCleared) {
                    refreshMessageView();
                }
            }

        } else if (entity.getCls() == String.class) {

            // A String UPDATE event means the hot word changed, so it is read again from
            // ConfigManager.
            if (entity.getType() == EventType.UPDATE) {
                refreshHotWords();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UpgradeManager.REQUEST_CODE_UNKNOWN_SOURCES) {
            checkAppUpdate();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a YGHomeActivity, otherwise this cast throws ClassCastException.
        activity = (YGHomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        setLayoutId(R.layout.layout_fragment_bbs_tab_home);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // This drops a pending MSG_REFRESH_TAB so refreshTabIndexByHomeTab does not run after
            // the view and its pager are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogController.logInfoWithTag(TAG, "onHiddenChanged （） hidden = " + hidden);
        this.hidden = hidden;
        if (!hidden && !messageCleared) {
            refreshMessageView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause ()");
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The tab jump runs 1000 ms after every resume. Any pending jump is removed first, so
        // quick pause and resume cycles apply it only once.
        if (handler != null) {
            if (handler.hasMessages(MSG_REFRESH_TAB)) {
                handler.removeMessages(MSG_REFRESH_TAB);
            }
            handler.sendEmptyMessageDelayed(MSG_REFRESH_TAB, 1000);

        }
    }

}
