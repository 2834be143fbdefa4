package com.gallezo.youguo.ui.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.ui.message.fragment.MessageInteractiveFragment;
import com.gallezo.youguo.ui.message.fragment.MessageSystemFragment;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.widget.YGTitleBar;

/**
 * Message centre with interactive and system tabs, unread badges and a banner shown when
 * notifications are off.
 */
public class MessageHomeActivity extends BaseActivity {
    private static final String TAG = "MessageHomeActivity";

    /**
     * Tab index extra. It defaults to TAB_INTERACTIVE when absent.
     */
    public static final String tabIndexExtraKey = "extra_tab_message_index";
    public static final int TAB_INTERACTIVE = 0;
    public static final int TAB_SYSTEM = 1;

    private int currentTab = TAB_INTERACTIVE;

    private RequestManager presenter;

    private MessageInteractiveFragment interactiveFragment;
    private MessageSystemFragment systemFragment;

    private RelativeLayout interactiveTab;
    private RelativeLayout systemTab;

    private TextView systemTitle;
    private TextView systemBadge;
    private TextView interactiveTitle;
    private TextView interactiveBadge;

    private YGTitleBar titleBar;
    private LinearLayout notifyRemindLayout;
    private TextView notifyRemindText;
    private ImageView notifyRemindClose;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_home);
        initViews();
        // initViews must come first, because initData styles tabs and shows the banner using views
        // found there.
        initData();
    }

    /**
     * A badge shows only for a count above zero on the tab that is not selected. INVISIBLE keeps
     * its space in the layout.
     */
    private void updateBadges(int interactiveMsgCount, int systemMsgCount) {
        if (interactiveMsgCount > 0 && currentTab != TAB_INTERACTIVE) {
            interactiveBadge.setVisibility(View.VISIBLE);
            interactiveBadge.setText(interactiveMsgCount + "");
        } else {
            interactiveBadge.setVisibility(View.INVISIBLE);
        }

        if (systemMsgCount > 0 && currentTab != TAB_SYSTEM) {
            systemBadge.setVisibility(View.VISIBLE);
            systemBadge.setText(systemMsgCount + "");
        } else {
            systemBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void showNotifyRemind () {
        boolean isEnabled = PermissionManager.getInstance().isNotificationEnabled(this);
        if (isEnabled) {
            notifyRemindLayout.setVisibility(View.GONE);
        } else {
            // 未开启通知：记录格式为 "提醒时间_提醒次数"
            String valueStr = ConfigManager.getInstance().getString("key_message_home_notify_remind", "");
            // Splitting "" gives one element, but the empty check below handles that case first.
            String[] arrays = valueStr.split("_");
            if (TextUtils.isEmpty(valueStr)) {
                // 从未提醒过：显示提醒并记录提醒时间和次数
                ConfigManager.getInstance().putString("key_message_home_notify_remind", System.currentTimeMillis() + "_" + 1);
                notifyRemindLayout.setVisibility(View.VISIBLE);
            } else if (arrays.length == 2) {

                long lastRemindTime = Long.parseLong(arrays[0]);
                int remindCount = Integer.parseInt(arrays[1]);

                long delta = System.currentTimeMillis() - lastRemindTime;
                // Integer division rounds down. For example, 191 hours gives 7 days and counts as
                // within the window, while 192 hours gives 8 days and shows the banner again. A
                // clock set back gives a negative delta, which also counts as within.
                long hours = delta / 1000 / 3600;
                long days = hours / 24;
                if (days <= 7) { // 上次提醒在7天内
                    // Every write in this method stores a count of 1.
                    if (remindCount == 1) { // 已提醒过一次，不再显示
                        notifyRemindLayout.setVisibility(View.GONE);
                    } else {
                        // 否则显示提醒并重新记录
                        notifyRemindLayout.setVisibility(View.VISIBLE);
                        ConfigManager.getInstance().putString("key_message_home_notify_remind", System.currentTimeMillis() + "_" + 1);
                    }
                } else {
                    // 上次提醒超过7天，再次显示提醒并重新记录
                    notifyRemindLayout.setVisibility(View.VISIBLE);
                    ConfigManager.getInstance().putString("key_message_home_notify_remind", System.currentTimeMillis() + "_" + 1);
                }
            }
        }
    }

    private void loadUnreadCount() {

        // Badges change only when the response carries data. Failure and error leave them as they
        // were.
        presenter.requestMessageNewsQuery(new RequestManager.RequestCallback<MessageNewsQueryRsp>(){

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageNewsQueryRsp> result, boolean success, Object code) {
                if (result != null && result.getData() != null) {
                    MessageNewsQueryRsp data = result.getData();
                    // updateBadges checks currentTab when the response arrives, so a tab selected
                    // in the meantime shows no badge.
                    updateBadges(data.getUserMsgCount(), data.getSystemMsgCount());
                }
            }

            @Override
            public void onFailure(int type, int requestCode, String msg, Object data) {

            }

            @Override
            public void onError(int type, String msg, Object data) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }


    /**
     * commitAllowingStateLoss does not throw after onSaveInstanceState, but that show/hide change
     * may be lost on restore.
     */
    private void switchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab == TAB_INTERACTIVE) {
            transaction.show(interactiveFragment);
            transaction.hide(systemFragment);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.hide(interactiveFragment);
            transaction.show(systemFragment);
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Selecting a tab hides its own badge. The other tab's badge is left unchanged.
     */
    private void updateTabStyle() {
        if (currentTab == TAB_SYSTEM) {
            interactiveTitle.setSelected(false);
            systemTitle.setSelected(true);
            interactiveTitle.setTypeface(Typeface.DEFAULT);
            systemTitle.setTypeface(Typeface.DEFAULT_BOLD);
            systemBadge.setVisibility(View.INVISIBLE);
        } else {
            interactiveTitle.setSelected(true);
            systemTitle.setSelected(false);
            systemTitle.setTypeface(Typeface.DEFAULT);
            interactiveTitle.setTypeface(Typeface.DEFAULT_BOLD);
            interactiveBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar ()");
        ImmersionBar.with(this).
                titleBar(titleBar).
                init();
    }

    private void initData () {
        presenter = new RequestManager();

        // 获取传参数据
        if (getIntent() != null) {
            // An absent extra keeps TAB_INTERACTIVE.
            currentTab = getIntent().getIntExtra(tabIndexExtraKey, TAB_INTERACTIVE);
        }

        updateTabStyle();
        showNotifyRemind();
        loadUnreadCount();
    }

    /**
     * Both fragments are added once and then shown or hidden, so switching tabs keeps each one's
     * state instead of recreating it.
     */
    private void initFragments () {
        interactiveFragment = MessageInteractiveFragment.newInstance(null);
        systemFragment = MessageSystemFragment.newInstance(null);
        this.getSupportFragmentManager().beginTransaction().
                add(R.id.flMessageHome, interactiveFragment).
                add(R.id.flMessageHome, systemFragment).
                hide(interactiveFragment).
                hide(systemFragment).
                commit();
        switchFragment();
    }


    private void initNotifyRemind() {
        notifyRemindLayout = (LinearLayout) this.findViewById(R.id.llMessageHomeNotifyRemind);
        notifyRemindClose = (ImageView) this.findViewById(R.id.imvMessageHomeNotifyRemindClose);
        notifyRemindText = (TextView) this.findViewById(R.id.tvMessageHomeNotifyRemind);

        notifyRemindText.setOnClickListener(v -> {
            PermissionManager.getInstance().openSettings(this);
        });

        // Closing hides the banner for this screen only. The stored reminder record is not
        // changed.
        notifyRemindClose.setOnClickListener(v -> {
            notifyRemindLayout.setVisibility(View.GONE);
        });
    }


    private void initTabs() {
        interactiveTab = (RelativeLayout) this.findViewById(R.id.rlMessageHomeInteractive);
        interactiveTitle = (TextView) this.findViewById(R.id.tvMessageHomeInteractiveTitle);
        interactiveBadge = (TextView) this.findViewById(R.id.tvMessageHomeInteractiveNotifyCount);

        systemTab = (RelativeLayout) this.findViewById(R.id.rlMessageHomeSystem);
        systemTitle = (TextView) this.findViewById(R.id.tvMessageHomeSystemTitle);
        systemBadge = (TextView) this.findViewById(R.id.tvMessageHomeSystemNotifyCount);

        interactiveTab.setOnClickListener(v -> {
            currentTab = TAB_INTERACTIVE;
            updateTabStyle();
            switchFragment();
        });

        systemTab.setOnClickListener(v -> {
            currentTab = TAB_SYSTEM;
            updateTabStyle();
            switchFragment();
        });
    }

    private void initTitleBar(){
        titleBar = (YGTitleBar) this.findViewById(R.id.titleBarMessageHome);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarTitle("我的消息");
        titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object arg0) {
                finish();
            }

            @Override
            public void onRightClick(Object arg0) {
            }
        });
    }

    /**
     * initTitleBar must precede initImmersionBar, which needs titleBar. The banner views must
     * exist before initData calls showNotifyRemind.
     */
    private void initViews(){
        initTitleBar();
        initImmersionBar();
        initTabs();
        initNotifyRemind();
        initFragments();
    }
}
