/*
 * Runs the first login page, where the user types a phone number to receive a login SMS code or
 * switches to password login. The phone field's watcher toggles the clear button and enables the
 * get-code button at 11 characters. loadLastAccount prefills the field from
 * user_last_login_account, the config key LoginAccountAcvtivity writes after a successful login. A
 * get-code click needs the agreement checkbox and a valid phone before opening the code page with
 * the LOGIN SMS type, while the password-login link opens LoginAccountAcvtivity with the phone or
 * an empty string.
 */
package com.gallezo.youguo.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.user.request.UserAccountSmsGetRequest;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.RegexUtil;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.widget.YGTitleBar;

public class LoginActivity extends BaseActivity {

    private static String TAG = LoginActivity.class.getSimpleName();
    private YGTitleBar titleBar;
    private EditText mobileEdit;
    private ImageView mobileClearView;
    private TextView getCodeView;
    private TextView accountLoginView;
    private ImageView agreeCheckbox;
    private TextView userAgreementView;
    private TextView protocolView;
    /**
     * Last phone read by a click handler; onAccountLoginClick sets it to an empty string when the
     * typed number is invalid.
     */
    private String mobile = "";
    /**
     * Starts false on each creation and is not passed on to LoginAccountAcvtivity, which keeps its
     * own flag.
     */
    private boolean agreed = false;

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = (YGTitleBar) findViewById(R.id.titleBarLogin);

        // Only the close image is set, and onLeftClick below does nothing.
        titleBar.setTitleBarRightImageView(R.mipmap.icon_login_close);

        titleBar.setTitleBarTitle("");

        titleBar.setTitleBarBottomLineShowState(false);

        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onRightClick(Object extObj) {
                // 点击了 关闭按钮，关闭此页面
                CommonUtils.hideSoftInput(LoginActivity.this, mobileEdit);
                finish();
            }

            @Override
            public void onLeftClick(Object extObj) {

            }


        });
    }

    /**
     * 初始化布局+监听事件
     */
    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.etLoginMobile);//手机号输入框
        mobileClearView = (ImageView) findViewById(R.id.ivLoginMobileClear);//登录输入框的清楚按钮
        getCodeView = (TextView) findViewById(R.id.tvLoginGetCode);//获取验证码
        accountLoginView = (TextView) findViewById(R.id.tvLoginAccount);//账号密码登录
        agreeCheckbox = (ImageView) findViewById(R.id.imgLoginCheckbox);//是否选中同意条约
        userAgreementView = (TextView) findViewById(R.id.tvLoginUserAgreement);//用户协议
        protocolView = (TextView) findViewById(R.id.tvLoginProtocol);//隐私协议

        // 手机号编辑框监听事件
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text drives both the clear button and updateGetCodeButton, so a
                // field holding only spaces leaves get-code disabled.
                String mobileText = mobileEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(mobileText)) {

                    mobileClearView.setVisibility(View.VISIBLE);
                } else {

                    mobileClearView.setVisibility(View.INVISIBLE);
                }
                updateGetCodeButton(mobileText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher, which hides this button and disables get-code.
                mobileEdit.setText("");
            }
        });
        // 获取验证码点击事件
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeClick();
                AnalyticsManager.getInstance().onEvent(LoginActivity.this, LoginActivity.class, "获取验证码");
            }
        });

        // 账号登录
        accountLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccountLoginClick();
                AnalyticsManager.getInstance().onEvent(LoginActivity.this, LoginActivity.class, "账号密码登录");
            }
        });

        //同意协议的对勾
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the selected state are kept together; onGetCodeClick reads only the
                // flag.
                agreed = !agreed;
                agreeCheckbox.setSelected(agreed);
            }
        });
        //隐私协议
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理协议点击事件
                RouteManager.openUrl(LoginActivity.this, "https://h5.app.example/flow/privacy_agreement");
                AnalyticsManager.getInstance().onEvent(LoginActivity.this, LoginActivity.class, "隐私协议");
            }
        });
        //用户协议
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 处理协议点击事件
                RouteManager.openUrl(LoginActivity.this, "https://h5.app.example/flow/user_agreement");
                AnalyticsManager.getInstance().onEvent(LoginActivity.this, LoginActivity.class, "用户协议");
            }
        });
    }

    /**
     * 账号登录
     */
    private void onAccountLoginClick() {
        //打开登录账号页面，手机号不正确时不提示，只传空
        mobile = mobileEdit.getText().toString().trim();
        // A phone that is not 11 digits starting with 1 is replaced by an empty string before
        // navigation; unlike onGetCodeClick, this path does not check the agreement.
        if (TextUtils.isEmpty(mobile) || !RegexUtil.validate("^((1[0-9]))\\d{9}$", mobile)) {
            mobile = "";
        }
        PageNavigator.openLoginAccountPage(LoginActivity.this, mobile);
    }

    /**
     * Checks the agreement first, then the phone, toasting and returning on the first failure:
     * with agreement given, 13800001111 opens the code page, while 1380000111 focuses the field.
     */
    private void onGetCodeClick() {
        // 检查是否同意了协议
        if (!agreed) {
            ToastUtils.showToast(this, "请先同意用户协议和隐私政策");
            return;
        }

        // 检查手机号格式
        mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || !RegexUtil.validate("^((1[0-9]))\\d{9}$", mobile)) {
            mobileEdit.requestFocus();
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        //验证手机号成功，打开验证码页面
        PageNavigator.openLoginCheckCodePage(LoginActivity.this, mobile, UserAccountSmsGetRequest.SmsBizType.LOGIN);
    }

    /**
     * 更新获取验证码按钮状态
     *
     * @param mobile 手机号
     */
    private void updateGetCodeButton(String mobile) {
        LogController.logInfoWithTag(TAG, "updateLoginBtnStatus() mobile = " + mobile);
        // Checks only non-emptiness and a length of 11; the phone pattern is checked on click.
        // setClickable(false) also blocks the clicks that setOnClickListener had enabled in
        // initViews.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            getCodeView.setSelected(true);
            getCodeView.setClickable(true);
        } else {
            getCodeView.setSelected(false);
            getCodeView.setClickable(false);
        }
    }

    /**
     * 刷新状态栏
     */
    private void initImmersionBar() {
        // Passes titleBar to ImmersionBar, so findViewById in initTitleBar must already have
        // filled it.
        ImmersionBar.with(this).titleBar(titleBar)
                .init();
    }

    /**
     * 获取存储的手机号
     */
    private void loadLastAccount() {
        // Needs initViews to have run. setText fires the watcher, and the explicit
        // updateGetCodeButton call still sets the button state when the stored account is empty
        // and setText is skipped.
        agreeCheckbox.setSelected(this.agreed);
        // 获取本地保存的最后登录账号
        String account = ConfigManager.getInstance().getString("user_last_login_account", "");
        if (!TextUtils.isEmpty(account)) {
            mobileEdit.setText(account);
        }

        updateGetCodeButton(account);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LogController.logInfoWithTag(TAG, "onCreate()");

        // initTitleBar must precede initImmersionBar, which uses titleBar. initViews must precede
        // loadLastAccount, which fills the views.
        initTitleBar();

        initImmersionBar();

        initViews();

        loadLastAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogController.logInfoWithTag(TAG, "onDestroy()");

    }

    @Override
    protected void onPause() {
        super.onPause();

        LogController.logInfoWithTag(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogController.logInfoWithTag(TAG, "onResume()");
    }
}
