/*
 * Settings screen that wires each row to an action: the push switch, the two agreement pages, the
 * about page, cache clearing and a login/logout entry. onCreate runs initView to find the views
 * and attach listeners, then initData, which creates the RequestManager that every request here
 * uses and loads the saved push setting. The enablePush field and the switch's selected state hold
 * the push value together, and updatePushSettingStatus is the one place that sets both.
 * Login-status events arriving in onDbEvent refresh the login entry and reload the push setting.
 */
package com.gallezo.youguo.ui.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserSettingPushConfigRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGDialog;
import com.gallezo.youguo.widget.YGTitleBar;

/**
 * app设置页面
 */
public class SettingActivity extends BaseActivity {

    // 标题栏
    private YGTitleBar titleBar;

    // 消息推送设置
    private LinearLayout pushLayout;
    /**
     * The switch shows its on/off state through setSelected, so isSelected() is read back as the
     * value currently displayed.
     */
    private ImageView pushSwitch;

    // 用户协议
    private LinearLayout explainLayout;

    // 隐私协议
    private LinearLayout privacyLayout;

    // 关于我们
    private LinearLayout aboutLayout;

    // 清除缓存
    private LinearLayout clearCacheLayout;
    /**
     * Shows the image cache size string from ImageLoadUtils; it is set at start and again after
     * clearing.
     */
    private TextView cacheSizeView;

    // 退出登录
    private TextView logOutView;

    // 请求管理器
    private RequestManager settingRequest;
    // 是否打开推送设置
    private boolean enablePush = true;

    /**
     * 退出登陆确认
     */
    private void confirmLogOut() {
        LogController.logInfoWithTag(TAG, "onClickLogOutEvent() ");
        // When logged in, a confirmation dialog is shown; otherwise the same row acts as the login
        // entry and opens the login page.
        if (LoginUserDbUtils.getInstance().isLoggedIn()) {
            new YGDialog.Builder(this)
                    .setMessage("确定要退出登录吗？")
                    .setNegativeButton("确定", (dialog, which) -> {
                        // The logout request goes out with a null callback, so the dialog closes
                        // and dealLogOut runs straight away without waiting for the server's
                        // answer.
                        settingRequest.requestUserAccountLogout(null);
                        dialog.dismiss();
                        dealLogOut();
                    })
                    .setPositiveButton("取消", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            PageNavigator.openLoginPage(this);
        }
    }

    /**
     * 打开隐私协议
     */
    private void openPrivacy() {
        LogController.logInfoWithTag(TAG, "onClickPrivacyEvent() ");
        PageNavigator.openWebViewHomePage(this,
                "https://h5.app.example/flow/privacy_agreement", "隐私协议");
    }

    /**
     * 请求推送设置
     */
    private void loadPushSetting() {
        LogController.logInfoWithTag(TAG, "requestPushSetting() ");
        // Logged-out users see the switch as enabled and no request is made, because the push
        // config is fetched per user.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            enablePush = true;
            updatePushSettingStatus(true);
            LogController.warnWithTag(TAG, "requestPushSetting() no login.");
            return;
        }
        settingRequest.requestUserSettingPushConfig(new RequestManager.RequestCallback<UserSettingPushConfigRsp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<UserSettingPushConfigRsp> apiResult, boolean b, Object o) {
                // Only a response that carries data changes the switch; failures and errors leave
                // the last shown value in place.
                if (apiResult != null && apiResult.getData() != null) {
                    UserSettingPushConfigRsp userSettingPushConfigRsp = apiResult.getData();
                    updatePushSettingStatus(userSettingPushConfigRsp.getIsOpenPush());
                }
            }

            @Override
            public void onFailure(int i, int i1, String s, Object o) {

            }

            @Override
            public void onError(int i, String s, Object o) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 提交推送消息设置
     */
    private void commitPushSetting() {
        LogController.logInfoWithTag(TAG, "requestPushSettingCommit() isEnablePush = " + enablePush);
        // enablePush already holds the new, flipped value when this runs, and the request submits
        // it; the switch is not touched until a result arrives.
        settingRequest.requestUserSettingPushConfigSubmit(enablePush, new RequestManager.RequestCallback() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean b, Object o) {
                updatePushSettingStatus(enablePush);
            }

            @Override
            public void onFailure(int i, int i1, String s, Object o) {
                // The switch has not been changed yet, so its selected state still holds the old
                // value and this restores it; for example, the switch is on, a click flips
                // enablePush to false, the submit fails, isSelected() is still true and enablePush
                // returns to true.
                updatePushSettingStatus(pushSwitch.isSelected());
            }

            @Override
            public void onError(int i, String s, Object o) {

            }

            @Override
            public void onStart() {
                // showLoading here and hideLoading in onCompleted bracket the submit request.
                showLoading();
            }
        });
    }

    /**
     * 更新消息推送状态
     *
     * @param enable
     */
    private void updatePushSettingStatus(boolean enable) {
        LogController.logInfoWithTag(TAG, "updatePushSettingStatus() enablePush = " + enable);
        // Field and switch are written together so that the next click flips the value the user
        // sees.
        enablePush = enable;
        pushSwitch.setSelected(enablePush);
    }

    /**
     * 检查用户是否登陆了
     */
    private void refreshLoginButton() {
        LogController.logInfoWithTag(TAG, "updateViewByLoginStatus()");
        // The same TextView serves as both the logout and the login entry, and its label follows
        // the stored login state; confirmLogOut uses the same check to choose its action.
        if (LoginUserDbUtils.getInstance().isLoggedIn()) {
            logOutView.setText("退出登录");
        } else {
            logOutView.setText("立即登录");
        }
    }

    /**
     * 打开关于我们页面
     */
    private void openAbout() {
        LogController.logInfoWithTag(TAG, "onClickAboutEvent() ");
        PageNavigator.openAboutHomePage(this);
    }

    /**
     * 打开用户协议
     */
    private void openExplain() {
        LogController.logInfoWithTag(TAG, "onClickExplainEvent() ");
        PageNavigator.openWebViewHomePage(this,
                "https://h5.app.example/flow/user_agreement", "用户协议");
    }

    /**
     * 显示清除app缓存的对话框
     */
    private void showClearCacheDialog() {
        LogController.logInfoWithTag(TAG, "onClearCacheEvent()");
        new YGDialog.Builder(this)
                .setMessage("确认清除当前缓存?")
                .setNegativeButton("确认", (dialog, which) -> {
                    dialog.dismiss();
                    // The progress dialog can be cancelled by back or by an outside touch, which
                    // closes it early but does not stop the delayed refresh below.
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle("正在清除缓存...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                    ImageLoadUtils.clearCache();
                    // The size is read again after a fixed 500 ms delay rather than on a
                    // completion signal from the cache clear; the posted runnable then updates the
                    // label, shows a toast and closes the progress dialog.
                    clearCacheLayout.postDelayed(() -> {
                        cacheSizeView.setText(ImageLoadUtils.getCacheSize());
                        ToastUtils.showToast(this, "已清除缓存");
                        progressDialog.dismiss();
                    }, 500L);
                })
                .setPositiveButton("取消", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * 退出登录后的处理工作
     */
    private void dealLogOut() {
        LogController.logInfoWithTag(TAG, "dealLogout()");
        ToastUtils.showToast(this, "退出登录成功");
        // 更新登录按钮
        refreshLoginButton();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData() ");
        // The RequestManager must exist before loadPushSetting uses it; initData runs after
        // initView, which finds the cacheSizeView and logOutView used below.
        settingRequest = new RequestManager();
        // 请求推送设置
        loadPushSetting();
        // 更新登录按钮
        refreshLoginButton();
        // 更新缓存大小
        cacheSizeView.setText(ImageLoadUtils.getCacheSize());
    }

    /**
     * 初始化设置的列表
     */
    private void initSettingListView() {
        LogController.logInfoWithTag(TAG, "initSettingListView() ");
        pushLayout = findViewById(R.id.llSettingPush);
        pushSwitch = findViewById(R.id.switchButtonSettingPush);
        explainLayout = findViewById(R.id.llSettingExplain);
        privacyLayout = findViewById(R.id.llSettingPrivacy);
        aboutLayout = findViewById(R.id.llSettingAbout);
        clearCacheLayout = findViewById(R.id.llSettingClearCache);
        cacheSizeView = findViewById(R.id.tvSettingClearCacheSize);
        logOutView = findViewById(R.id.tvSettingLogOut);

        // Logged-out taps go to the login page; logged-in taps flip enablePush and submit it, and
        // the request callbacks update the switch.
        pushSwitch.setOnClickListener(v -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(this);
            } else {
                enablePush = !enablePush;
                commitPushSetting();
            }
        });
        explainLayout.setOnClickListener(v -> openExplain());
        privacyLayout.setOnClickListener(v -> openPrivacy());
        aboutLayout.setOnClickListener(v -> openAbout());
        clearCacheLayout.setOnClickListener(v -> showClearCacheDialog());
        logOutView.setOnClickListener(v -> confirmLogOut());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        LogController.logInfoWithTag(TAG, "initTitleBar() ");
        titleBar = findViewById(R.id.titleBarSetting);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarTitle("设置");
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object extra) {
                finish();
            }

            @Override
            public void onRightClick(Object extra) {
            }
        });
    }

    /**
     * 初始化沉浸式效果
     */
    private void initImmersionBar() {
        // titleBar must already be found by initTitleBar, which initView calls first, because the
        // immersion bar adjusts that view for the status bar.
        ImmersionBar.with(this)
                .titleBar(titleBar)
                .init();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        LogController.logInfoWithTag(TAG, "initView() ");
        initTitleBar();
        initImmersionBar();
        initSettingListView();
    }

    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        // Only login-status updates on LoginUserInfoEntity are handled; the class and the type are
        // compared by identity, and the null checks come first so an event with a missing field is
        // ignored.
        if (event != null && event.getCls() != null
                && event.getType() != null
                && event.getCls() == LoginUserInfoEntity.class
                && event.getType() == EventType.USER_LOGIN_STATUS_UPDATE) {
            // 更新登录/退出登录入口
            refreshLoginButton();
            // 重新请求推送设置
            loadPushSetting();
        }
    }

    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        initView();
        initData();
    }

}
