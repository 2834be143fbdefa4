/*
 * Displays a user's profile page: the avatar, the name with a leader highlight, an edit button for
 * one's own profile, and three tabs listing that user's threads, replies and questions.
 * parseIntent decides whose page it is and which tab to open, initLayout builds the views and
 * fragments, and initData sets the title and requests the profile through RequestManager. The
 * fetched or locally stored profile reaches the header through bindUserInfo. bindUserInfo also
 * runs again when the stored login user is updated while one's own page is shown.
 */
package com.gallezo.youguo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.ui.adapter.YGFragmentPageAdapter;
import com.gallezo.youguo.ui.user.fragment.UserCenterPostFragment;
import com.gallezo.youguo.ui.user.fragment.UserCenterQuestionFragment;
import com.gallezo.youguo.ui.user.fragment.UserCenterThreadFragment;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity {
    private static final String TAG = "UserCenterActivity";
    /**
     * Id of the user whose page to show; a missing or empty value means the logged-in user's own
     * page.
     */
    public static final String EXTRA_USER_UID = "user_center_uid";
    /**
     * Starting tab index, passed as a string and parsed with 0 as the second argument.
     */
    public static final String EXTRA_TAB = "user_center_tab";

    /* 标题栏 */
    private YGTitleBar titleBar;
    /* UID */
    private String uid = "";
    /* 头像 */
    private LeaderMarkSupportImageView portraitView;
    /* 用户名 */
    private TextView userNameView;
    /* 编辑 */
    private TextView editView;
    /* TabLayout+ViewPager */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private YGFragmentPageAdapter pageAdapter;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private UserCenterThreadFragment threadFragment;
    private UserCenterPostFragment postFragment;
    private UserCenterQuestionFragment questionFragment;
    private int currentTab;
    /**
     * True when the page shows the logged-in user; it chooses the title, the profile source in
     * loadUserInfo, the edit button's visibility and whether database updates trigger a rebind.
     */
    private boolean isSelf;
    /* 拉取用户信息 */
    private RequestManager infoRequest;
    /* 用户信息 */
    private UserInfoEntity userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // parseIntent must come first: initFragments puts uid into each bundle, and initData and
        // bindUserInfo read isSelf.
        parseIntent();
        initLayout();
        initData();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // With no intent, uid stays empty but isSelf stays false, so the page is treated as
        // another user's.
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_USER_UID)) {
            uid = intent.getStringExtra(EXTRA_USER_UID);
            if (TextUtils.isEmpty(uid)) {
                isSelf = true;
            } else {
                // Example: uid "42" with the stored login id "42" gives isSelf true; any other
                // non-empty value gives false.
                isSelf = uid.equals(LoginUserDbUtils.getInstance().getUserId());
            }
        } else {
            isSelf = true;
        }
        currentTab = CommonUtils.formatStringToInteger(intent.getStringExtra(EXTRA_TAB), 0);

    }

    private void initLayout() {
        initTitleBar();
        initImmersionBar();
        initViews();
        initTabs();
    }

    private void initViews() {
        portraitView = findViewById(R.id.imvUserCenterPortrait);
        userNameView = findViewById(R.id.tvUserCenterUserName);
        editView = findViewById(R.id.tvUserCenterEdit);
        // Tapping edit sends a logged-out user to the login page instead of the settings page.
        editView.setOnClickListener(v -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(UserCenterActivity.this);
                return;
            }
            PageNavigator.openUserDetailsSettingsPage(UserCenterActivity.this);
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBarUserCenter);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarBottomLineShowState(false);
        // This title is replaced by updateTitle during initData.
        titleBar.setTitleBarTitle("编辑资料");
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object object) {
                UserCenterActivity.this.finish();
            }

            @Override
            public void onRightClick(Object object) {

            }
        });
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.tabLayoutUserCenter);
        viewPager = findViewById(R.id.viewPagerUserCenter);
        initFragments();
        initTitles();
        pageAdapter = new YGFragmentPageAdapter(getSupportFragmentManager(), this);
        pageAdapter.setFragments(fragments);
        pageAdapter.setTitles(titles);
        viewPager.setAdapter(pageAdapter);
        // Using the list size keeps all three pages retained, so none is destroyed when another
        // tab is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // The start tab is set before the loop below so getCurrentItem styles the right tab; the
        // listener is added afterwards and does not see this initial selection.
        viewPager.setCurrentItem(currentTab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // TabLayout
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Builds each tab's label and underline view; titles.get(i) relies on initTitles
            // having added one label for each fragment.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_user_center_tab_textview, null);
            TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
            View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
            if (tab != null) {
                tab.setCustomView(view);
            }
            if (i == viewPager.getCurrentItem()) {
                tvTab.setTextColor(getResources().getColor(R.color.color_333333));
                viewLine.setVisibility(View.VISIBLE);
            } else {
                tvTab.setTextColor(getResources().getColor(R.color.color_999999));
                viewLine.setVisibility(View.INVISIBLE);
            }
            tvTab.setText(titles.get(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                // 当前子界面
                View view = tab.getCustomView();
                // Dark text and a visible underline mark the selected tab; onTabUnselected
                // reverses both with grey text and INVISIBLE, which keeps the tab's layout size.
                if (view != null) {
                    TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
                    tvTab.setTextColor(getResources().getColor(R.color.color_333333));
                    View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
                    viewLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 当前子界面
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
                    tvTab.setTextColor(getResources().getColor(R.color.color_999999));
                    View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
                    viewLine.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTitles() {
        titles.clear();
        titles.add("发布");
        titles.add("回帖");
        titles.add("提问");
    }

    /**
     * Each fragment receives the same uid under its own key, and on one's own page that uid may be
     * empty; positions 0 to 2 match the order in initTitles.
     */
    private void initFragments() {
        fragments.clear();
        Bundle threadBundle = new Bundle();
        threadBundle.putString("publish_thread_uid", uid);
        threadFragment = UserCenterThreadFragment.newInstance(threadBundle);
        Bundle postBundle = new Bundle();
        postBundle.putString("post_uid", uid);
        postFragment = UserCenterPostFragment.newInstance(postBundle);
        Bundle questionBundle = new Bundle();
        questionBundle.putString("question_tab_uid", uid);
        questionFragment = UserCenterQuestionFragment.newInstance(questionBundle);
        fragments.add(threadFragment);
        fragments.add(postFragment);
        fragments.add(questionFragment);
    }

    private void initData() {
        infoRequest = new RequestManager();
        // This runs after initLayout because it writes to titleBar, which initTitleBar assigns.
        updateTitle();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // On one's own page the request is still sent with the possibly empty uid; its result only
        // decides whether a profile gets stored.
        infoRequest.requestUserInfo(uid, new RequestManager.RequestCallback<UserInfoRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest tag, ApiResult<UserInfoRsp> data, boolean isCache, Object object) {
                // A null response or payload leaves userInfo unchanged, so onCompleted binds
                // whatever the field already held, which is null on the first load.
                if (data != null && data.getData() != null) {
                    UserInfoRsp userInfoRsp = data.getData();
                    // On one's own page the stored login profile is used instead of the entity in
                    // the response.
                    if (isSelf){
                        userInfo = LoginUserDbUtils.getInstance().getUserInfo();
                    }else {
                        userInfo = userInfoRsp.getUserInfoEntity();
                    }
                }
            }

            @Override
            public void onError(int error_code, String error_msg, Object object) {

            }

            @Override
            public void onCompleted() {
                // Binding is done here whatever onSuccess did; if userInfo is still null, the
                // header shows the placeholder name.
                bindUserInfo(userInfo);
            }

            @Override
            public void onFailure(int tag, int id, String msg, Object object) {

            }
        });
    }

    private void updateTitle() {
        if (isSelf) {
            titleBar.setTitleBarTitle("我的主页");
        } else {
            titleBar.setTitleBarTitle("TA的主页");
        }
    }

    /**
     * Only an UPDATE of LoginUserInfoEntity on the user's own page (isSelf) triggers a rebind.
     * The rebind uses the locally stored login user.
     */
    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);

        if (eventEntity != null) {
            if (eventEntity.getCls() != null && eventEntity.getType() != null) {
                // The class is compared by identity, so only LoginUserInfoEntity itself matches
                // and a subclass does not.
                if (isSelf && eventEntity.getCls() == LoginUserInfoEntity.class && eventEntity.getType() == EventType.UPDATE) {
                    bindUserInfo(LoginUserDbUtils.getInstance().getUserInfo());
                }
            }
        }
    }

    public void bindUserInfo(UserInfoEntity userInfo) {
        LogController.logInfoWithTag(TAG, "updateUserInfoData() UserInfoEntity = " + userInfo);

        // A null profile shows "--" as the name and hides the edit button; the portrait and leader
        // styling keep their previous state.
        if (userInfo == null) {
            userNameView.setText("--");
            editView.setVisibility(View.GONE);
            return;
        }

        userNameView.setText(userInfo.getUserName());
        ImageLoadUtils.displayRoundImage(portraitView, userInfo.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
        // Leaders get the color_FF8700 name colour and the mark on the portrait; both are reset
        // for non-leaders because the same views are rebound on every update.
        if (userInfo.isLeader()){
            userNameView.setTextColor(getResources().getColor(R.color.color_FF8700));
            portraitView.setShowMark(true);
        }else {
            userNameView.setTextColor(getResources().getColor(R.color.color_333333));
            portraitView.setShowMark(false);
        }

        // The edit button appears only on one's own page, so its login check in initViews only
        // matters there.
        if (isSelf) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }
    }

}
