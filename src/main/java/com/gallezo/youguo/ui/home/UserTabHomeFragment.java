/*
 * Builds the personal tab. It has a title bar with a message badge, a login header with portrait
 * and name, four count cells of which two are invisible, and a two-item menu. bindViews runs
 * initViews to find views and set click handlers. loadData then runs initData, which creates the
 * request manager, fetches user info, refreshes the badge from config and fills the menu. Most
 * clicks first send logged-out users to the login page. onDbEvent reacts to login-user and message
 * events, and the messageDeleted and hidden flags decide when the badge may be redrawn.
 */
package com.gallezo.youguo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * 个人 tab主页
 */
public class UserTabHomeFragment extends BaseFragment {

    private static final String TAG = "UserTabHomeFragment";
    /**
     * Set in onAttach. It is the context for navigation, the layout manager and resource URIs, and
     * onSuccess checks whether it is finishing.
     */
    private Activity activity;
    private RelativeLayout titleBar;
    private RelativeLayout messageLayout;
    private TextView messageText;
    private LinearLayout loginLayout;
    private ImageView portraitView;
    private TextView userNameText;
    private LinearLayout publishLayout;
    private TextView publishCountText;
    private LinearLayout attentionLayout;
    private TextView attentionCountText;
    private LinearLayout favLayout;
    private TextView favCountText;
    private LinearLayout draftLayout;
    private TextView draftCountText;
    private RecyclerView menuView;
    private MenuListAdapter menuAdapter;
    /**
     * Created in initData. requestUserInfo, including calls from onDbEvent, needs it to be set
     * first.
     */
    private RequestManager userInfoApi;
    /**
     * The last user drawn. If a response carries no user entity, this old value is drawn again.
     */
    private UserInfoEntity userInfo = null;
    //删除
    private boolean messageDeleted = false;
    /**
     * Holds the last value passed to onHiddenChanged. While it is true, a MessageEntity UPDATE
     * skips the badge redraw.
     */
    private boolean hidden = false;

    /**
     * 初始化登录区域
     */
    private void initLoginHeader(final View rootView) {
        LogController.logInfoWithTag(TAG, "initLoginHeaderView() ");
        loginLayout = rootView.findViewById(R.id.llUserTabHomeLogin);
        portraitView = rootView.findViewById(R.id.imvUserTabHomePortrait);
        userNameText = rootView.findViewById(R.id.tvUserTabHomeLoginUserName);

        // A logged-in user opens their own user center with two empty arguments.
        loginLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
            PageNavigator.openUserCenterPage(activity, "", "");
        });
    }

    private void initMenuListView(View rootView) {
        LogController.logInfoWithTag(TAG, "initMenuListView() ");
        menuView = rootView.findViewById(R.id.rvUserTabHomeMenu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        menuView.setLayoutManager(layoutManager);
        menuAdapter = new MenuListAdapter();
        menuView.setAdapter(menuAdapter);
        //点击事件
        menuAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Positions follow the order in loadMenuItems: 0 is feedback and needs login, while 1
            // is settings and opens for anyone.
            if (i == 0) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                //反馈
                PageNavigator.openUserFeedbackPage(activity);
            } else if (i == 1) {
                //设置
                PageNavigator.openUserSettingHomePage(activity);
            }
        });
    }

    private void initTitleBar(View rootView) {
        LogController.logInfoWithTag(TAG, "initTitleBar() ");
        titleBar = rootView.findViewById(R.id.titleBarUserTabHome);
        messageLayout = rootView.findViewById(R.id.rlUserTabHomeMessage);
        messageText = rootView.findViewById(R.id.tvUserTabHomeMessage);
        messageLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
            PageNavigator.openMessageHomePage(activity, 0);

            EventManager.post(new EventEntity<MessageEntity>(MessageEntity.class,
                    EventType.DELETE, new MessageEntity()));
        });
    }

    /**
     * Builds every view that initData later uses (messageText, count texts, menuAdapter). This
     * must run before loadData.
     */
    private void initViews(final View rootView) {
        //标题区域
        initTitleBar(rootView);

        // Gives the status bar a white color and dark icons through ImmersionBar for this
        // fragment.
        initStatusBar();

        //登陆区域
        initLoginHeader(rootView);

        //菜单列表
        initMenuListView(rootView);

        //角标区域
        initCountView(rootView);
    }

    /**
     * 加载菜单列表
     */
    private void loadMenuItems() {

        // Item order sets click positions: item1, feedback, is 0 and item2, settings, is 1.
        // Reordering the list needs a matching change in initMenuListView.
        ArrayList<ImageEntity> items = new ArrayList<>();
        ImageEntity item1 = new ImageEntity();
        // Local icons are passed as resource URIs, so convert can load them with the same
        // displayImage call that takes a URL string.
        item1.setImageUrl(FileUtil.getResourceUri(activity, R.mipmap.icon_user_tab_home_menu_feedback));
        // The fileName field holds the menu label that convert writes into the name text.
        item1.setFileName("用户反馈");
        ImageEntity item2 = new ImageEntity();
        item2.setImageUrl(FileUtil.getResourceUri(activity, R.mipmap.icon_user_tab_home_menu_setting));
        item2.setFileName("设置");

        items.add(item1);
        items.add(item2);
        menuAdapter.setItems(items);
    }

    /**
     * 刷新消息通知
     */
    private void refreshMessageView() {
        // When logged out the badge is hidden whatever count is stored.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            messageText.setVisibility(View.GONE);
            return;
        }
        // A count of 0 hides the badge; any other count is formatted by formatCountDisplay with 99
        // passed as its first argument.
        int mainCount = ConfigManager.getInstance().getInt("key_new_message_total_count", 0);
        LogController.debugWithTag(TAG, "refreshMessageView()  mainCount=" + mainCount);
        if (mainCount == 0) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(CommonUtils.formatCountDisplay(
                    99, mainCount));
        }
    }

    private void refreshUserInfo(UserInfoEntity userInfoArgs) {
        // Stored before the null check, so a null argument also clears the remembered user.
        this.userInfo = userInfoArgs;
        if (userInfo == null) {
            // The null case shows zeros, a prompt to log in and the default portrait. This is the
            // only place that sets the draft count.
            publishCountText.setText("0");
            attentionCountText.setText("0");
            favCountText.setText("0");
            draftCountText.setText("0");
            //无登录状态，显示默认数据
            userNameText.setText("立即登录");
            portraitView.setImageResource(R.mipmap.icon_user_default);
            return;
        }
        //头像
        ImageLoadUtils.displayRoundImage(portraitView, userInfo.getUserPortrait(),
                R.mipmap.icon_user_default, R.mipmap.icon_user_default);
        //用户名
        userNameText.setText(userInfo.getUserName());
        //角标
        String attentionCount = CommonUtils.formatCountDisplay(99, userInfo.getAttentionCount());
        String publishCount = CommonUtils.formatCountDisplay(99, userInfo.getPublishCount());
        String favCount = CommonUtils.formatCountDisplay(99, userInfo.getFavCount());
        // An empty string from formatCountDisplay falls back to "0".
        attentionCountText.setText(TextUtils.isEmpty(attentionCount) ? "0" : attentionCount);
        publishCountText.setText(TextUtils.isEmpty(publishCount) ? "0" : publishCount);
        favCountText.setText(TextUtils.isEmpty(favCount) ? "0" : favCount);
    }

    /**
     * 请求授权的个人信息
     *
     * 名称、头像、粉丝、关注、角标
     */
    private void requestUserInfo() {
        LogController.logInfoWithTag(TAG, "requestUserInfo() ");
        //未登录状态下不需要请求
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            LogController.logInfoWithTag(TAG, "requestUserInfo() is failed , no login");
            // A logged-out user gets the default view at once, and no request is sent.
            refreshUserInfo(null);
            return;
        }
        // Only onSuccess acts. Start, completion, error and failure leave the views as they are.
        userInfoApi.requestUserInfo("", new RequestManager.RequestCallback<UserInfoRsp>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserInfoRsp> result, boolean isCache, Object object) {
                // Responses that arrive while the activity is finishing are dropped before any
                // view is touched.
                if (activity.isFinishing()) {
                    return;
                }
                if (result != null) {
                    UserInfoRsp data = result.getData();
                    // A response without user data redraws the previous userInfo. A null result
                    // does nothing.
                    if (data != null && data.getUserInfoEntity() != null) {
                        userInfo = data.getUserInfoEntity();
                    }
                    refreshUserInfo(userInfo);
                }
            }

            @Override
            public void onError(int error, String msg, Object object) {

            }

            @Override
            public void onFailure(int code, int netError, String errorString, Object object) {

            }
        });
    }

    public UserTabHomeFragment() {
        // Required empty public constructor
    }

    public static UserTabHomeFragment newInstance(Bundle args) {
        UserTabHomeFragment fragment = new UserTabHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化角标区域
     */
    private void initCountView(@NonNull View rootView) {
        LogController.logInfoWithTag(TAG, "initCountView() ");
        publishLayout = rootView.findViewById(R.id.llUserTabHomePublishCount);
        publishCountText = rootView.findViewById(R.id.tvUserTabHomePublishCount);
        attentionLayout = rootView.findViewById(R.id.llUserTabHomeAttentionCount);
        attentionCountText = rootView.findViewById(R.id.tvUserTabHomeAttentionCount);
        favLayout = rootView.findViewById(R.id.llUserTabHomeFavCount);
        favCountText = rootView.findViewById(R.id.tvUserTabHomeFavCount);
        draftLayout = rootView.findViewById(R.id.llUserTabHomeDraftCount);
        draftCountText = rootView.findViewById(R.id.tvUserTabHomeDraftCount);

        //提示不可见
        favLayout.setVisibility(View.INVISIBLE);
        // The favourite and draft cells are set INVISIBLE with the favourite cell above, so they
        // keep their layout space in the row.
        draftLayout.setVisibility(View.INVISIBLE);

        //点击事件
        publishLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
            PageNavigator.openUserCenterPage(activity, "", "");
        });

        attentionLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
            PageNavigator.openUserAttentionPage(activity, "");
        });

        favLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
        });
        draftLayout.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }
        });
    }

    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");

        // Created before requestUserInfo, which calls it directly. A DB event that calls
        // requestUserInfo before initData runs would find it null.
        userInfoApi = new RequestManager();
        //用户个人信息
        requestUserInfo();

        //未读消息数据请求
        refreshMessageView();

        //加载菜单列表
        loadMenuItems();
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        // Initialises ImmersionBar with a white bar and dark icons; 0.2f is the value ImmersionBar
        // uses when the device cannot show dark icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_ffffff)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException only if the context is not an Activity; any Activity subclass
        // is accepted.
        activity = (Activity) context;
    }

    @Override
    protected void loadData() {
        // Loads data into views that bindViews creates through initViews, so it relies on them
        // existing.
        initData();
    }

    @Override
    protected void bindViews() {
        // With no rootView the views are never found, and the later initData would fail on them.
        if (rootView != null) {
            initViews(rootView);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        setLayoutId(R.layout.layout_fragment_user_tab_home);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogController.logInfoWithTag(TAG, "onHiddenChanged （） hidden = " + hidden);
        // Stored before the check so that later MessageEntity UPDATE events know whether the tab
        // is visible.
        this.hidden = hidden;
        // A deleted badge stays hidden until a login status event or new counts clear messageDeleted.
        if (!hidden && !messageDeleted) {
            refreshMessageView();
        }
    }

    @Override
    protected void onDbEvent(EventEntity entity) {
        super.onDbEvent(entity);
        // Events with no class or type are ignored.
        if (entity == null || entity.getCls() == null || entity.getType() == null) {
            return;
        }
        // UPDATE re-renders from the locally stored user without a network call. Every other type
        // fetches the info again. Login status updates and message count updates clear
        // messageDeleted; logout sets it and hides the badge.
        if (entity.getCls() == LoginUserInfoEntity.class) {
            if (entity.getType() == EventType.UPDATE) {
                refreshUserInfo(LoginUserDbUtils.getInstance().getUserInfo());
            } else {
                requestUserInfo();
                if (entity.getType() == EventType.USER_LOGIN_STATUS_UPDATE) {
                    messageDeleted = false;
                    // A new login redraws the badge from the stored count even while the tab is
                    // hidden.
                    refreshMessageView();
                } else if (entity.getType() == EventType.USER_LOGOUT) {
                    messageDeleted = true;
                    // After logout the badge stays hidden through onHiddenChanged until a login
                    // status event or a MessageEntity UPDATE clears messageDeleted.
                    messageText.setVisibility(View.GONE);
                }
            }
        } else if (entity.getCls() == MessageEntity.class) {
            if (entity.getType() == EventType.DELETE) {
                // Set by this fragment's own message-layout click as well as by events from
                // elsewhere.
                messageDeleted = true;
                messageText.setVisibility(View.GONE);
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
        }
    }

    /**
     * A non-static inner adapter with one layout per row. It keeps its own list and hands it to
     * setList each time the items change.
     */
    public class MenuListAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> {

        private ArrayList<ImageEntity> items = new ArrayList<>();

        public MenuListAdapter() {
            super(R.layout.view_user_home_menu_list_item);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder baseViewHolder,
                               ImageEntity imageEntity) {
            if (imageEntity != null) {
                // A null entity leaves the row's views as they were.
                ImageView iconImageView = baseViewHolder.getView(R.id.imvUserTabHomeMenuIcon);
                //图标
                ImageLoadUtils.displayImage(iconImageView, imageEntity.getImageUrl());
                //名称
                baseViewHolder.setText(R.id.tvUserTabHomeMenuName, imageEntity.getFileName());
            }
        }

        public void setItems(ArrayList<ImageEntity> items) {
            // The list is assigned at construction and never set to null in the code shown here.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            // A null or empty argument leaves the list empty, so the menu shows no rows.
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            // The adapter receives this internal list, so the next setItems call clears and
            // refills that same list.
            setList(this.items);
        }
    }
}
