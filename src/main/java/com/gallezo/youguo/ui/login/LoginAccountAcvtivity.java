/*
 * Runs the phone-and-password login page: two fields whose watchers toggle their clear buttons and
 * the login button, an agreement checkbox, and links to password recovery, code login and the two
 * agreement pages. A login click passes the agreement, phone and password checks in onLoginClick,
 * then requestLogin sends the account and password through RequestManager. On success
 * handleLoginSuccess closes this page and LoginActivity and stores the user's phone number under
 * user_last_login_account, the key loadLastAccount and LoginActivity read to prefill the phone
 * field. onCreate must run its setup steps in the order shown, and onDestroy removes the callback
 * subscribeEvents registers.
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
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.GlobalResponseCodeInterceptManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.RegexUtil;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGTitleBar;

public class LoginAccountAcvtivity extends BaseActivity {

    private static String TAG = LoginAccountAcvtivity.class.getSimpleName();
    /**
     * Intent extra key for a phone number to prefill; loadLastAccount reads it first and falls
     * back to the stored last account when it is missing or empty.
     */
    public static String EXTRA_MOBILE = "EXTRA_MOBILE";
    private YGTitleBar titleBar;
    //登录账号
    private EditText mobileEdit;
    private ImageView mobileClearView;
    //登录密码
    private EditText pwdEdit;
    private ImageView pwdClearView;
    // 忘记密码按钮
    private TextView getPwdView;
    // 登录按钮
    private TextView loginView;
    // 验证码登录
    private TextView getCodeView;
    private ImageView agreeCheckbox;
    private TextView userAgreementView;
    private TextView protocolView;
    /**
     * Created in onCreate before any listener can fire; requestLogin and handleLoginSuccess both
     * use it without a null check.
     */
    private RequestManager presenter = null;
    /**
     * Holds the account from the intent or stored config, then the trimmed phone of the last login
     * attempt; the intercept callback in subscribeEvents resends login with this value, so it must
     * be set before requestLogin runs.
     */
    private String lastAccount = "";
    /**
     * Agreement state for this page only; it starts false on each creation, and onLoginClick
     * refuses to log in until the checkbox toggles it to true.
     */
    private boolean agreed = false;

    /**
     * 处理登录成功
     */
    private void handleLoginSuccess() {
        // Runs from the login request's onSuccess. Both login pages are finished so neither stays
        // in the stack, and the saved phone number comes from LoginUserDbUtils rather than from
        // the typed text.
        LogController.logInfoWithTag(TAG, "dealLoginSuccess ()");

        CommonUtils.hideSoftInput(this, mobileEdit);
        //登录成功 获取用户信息
        presenter.requestUserInfo("", null);
        ActivityStackManager.getInstance().finishActivityByClass(LoginActivity.class);
        finish();
        YGApplication.getInstance().stopPush();

        // 保存最后登录账号信息
        if (!TextUtils.isEmpty(LoginUserDbUtils.getInstance().getPhoneNumber())) {
            // Only written when the user cache has a phone number, so an empty value never
            // overwrites the previously saved account.
            ConfigManager.getInstance().putString("user_last_login_account", LoginUserDbUtils.getInstance().getPhoneNumber());
        }
    }

    /**
     * Fills the phone field and sets the initial checkbox and button states, so initViews must
     * have run first. getStringExtra gives null when the extra is absent, which TextUtils.isEmpty
     * treats as empty, so the stored account is used instead.
     */
    private void loadLastAccount() {
        agreeCheckbox.setSelected(this.agreed);

        if (getIntent() != null) {
            lastAccount = getIntent().getStringExtra(EXTRA_MOBILE);
        }

        if (TextUtils.isEmpty(lastAccount)) {
            // 获取本地保存的最后登录账号
            lastAccount = ConfigManager.getInstance().getString("user_last_login_account", "");
        }

        if (!TextUtils.isEmpty(lastAccount)) {
            // setText fires the phone TextWatcher, which shows the clear button and evaluates the
            // login button with the password field's text.
            mobileEdit.setText(lastAccount);
        }

        // The password is passed as empty here, so this always leaves the login button unselected
        // and unclickable; it also undoes the clickable flag that setOnClickListener turned on in
        // initViews.
        updateLoginButton(lastAccount, "");
    }

    /**
     * 监听事件
     */
    private void subscribeEvents() {
        // The callback is keyed to this activity and removed in onDestroy. When it delivers a
        // request with the account-login key, login is sent again with lastAccount and the
        // password field's current text; null and other keys are ignored.
        GlobalResponseCodeInterceptManager.getInstance().registerCallback(this, request -> {
            if (request == null) {
                return;
            }

            switch (request.getKey()) {
                //登录
                case USER_LOGIN_ACCOUNT_SUBMIT:
                    requestLogin(lastAccount, pwdEdit.getText().toString().trim());
                    break;
                default:
                    break;
            }

        });
    }

    private void initTitleBar() {
        // The left button only closes this page, while the right button also finishes
        // LoginActivity so the whole login flow closes.
        titleBar = (YGTitleBar) findViewById(R.id.titleBarLoginAccount);
        // 返回按钮
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        // 关闭按钮
        titleBar.setTitleBarRightImageView(R.mipmap.icon_login_close);
        //标题
        titleBar.setTitleBarTitle("");
        //去除分割线
        titleBar.setTitleBarBottomLineShowState(false);

        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object extObj) {
                // 点击了 返回按钮
                CommonUtils.hideSoftInput(LoginAccountAcvtivity.this, mobileEdit);
                finish();
            }

            @Override
            public void onRightClick(Object extObj) {
                // 点击了 关闭按钮
                CommonUtils.hideSoftInput(LoginAccountAcvtivity.this, mobileEdit);
                // 此页面关闭，验证码登录也关闭。
                if (ActivityStackManager.getInstance().hasActivity(LoginActivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(LoginActivity.class);
                }
                finish();
            }
        });
    }

    /**
     * Binds the views and wires every listener. Both watchers call updateLoginButton with the
     * trimmed text of both fields, so the button state depends on the two fields together,
     * whichever one changed.
     */
    private void initViews() {
        //登录账号
        mobileEdit = (EditText) findViewById(R.id.etLoginAccountMobile);
        mobileClearView = (ImageView) findViewById(R.id.ivLoginAccountMobileClear);
        //登录密码
        pwdEdit = (EditText) findViewById(R.id.etLoginAccountPwd);
        pwdClearView = (ImageView) findViewById(R.id.ivLoginAccountPwdClear);
        //忘记密码
        getPwdView = (TextView) findViewById(R.id.tvLoginAccountGetPwd);
        // 登录
        loginView = (TextView) findViewById(R.id.tvLoginAccountLogin);
        //验证码登录
        getCodeView = (TextView) findViewById(R.id.tvLoginAccountGetCode);
        //同意协议的勾选
        agreeCheckbox = (ImageView) findViewById(R.id.imgLoginAccountCheckbox);
        //用户协议
        userAgreementView = (TextView) findViewById(R.id.tvLoginAccountUserAgreement);
        //隐私协议
        protocolView = (TextView) findViewById(R.id.tvLoginAccountProtocol);

        // 登录账号编辑框事件监听
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No Action
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s so the value can be trimmed; a field holding only
                // spaces counts as empty and hides the clear button.
                String accountText = mobileEdit.getText().toString().trim();
                //输入登录账号 的清楚按钮显示问题
                if (!TextUtils.isEmpty(accountText)) {
                    mobileClearView.setVisibility(View.VISIBLE);
                } else {
                    mobileClearView.setVisibility(View.INVISIBLE);
                }
                String pwdText = pwdEdit.getText().toString().trim();
                updateLoginButton(accountText, pwdText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No Action
            }
        });
        // Clearing with setText fires the watcher above, which hides this button and disables
        // login.
        mobileClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入完登录账号点叉叉按钮清楚输入的内容
                mobileEdit.setText("");
            }
        });

        // 登录密码输入框事件监听
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No Action
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwdText = pwdEdit.getText().toString().trim();
                //输入完登录密码 的清楚按钮显示问题
                if (!TextUtils.isEmpty(pwdText)) {
                    pwdClearView.setVisibility(View.VISIBLE);
                } else {
                    pwdClearView.setVisibility(View.INVISIBLE);
                }
                String accountText = mobileEdit.getText().toString().trim();
                updateLoginButton(accountText, pwdText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No Action
            }
        });
        // Clearing fires the password watcher, which hides this button and disables login.
        pwdClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入完登录密码点叉叉按钮清楚输入的内容
                pwdEdit.setText("");
            }
        });

        // 获取密码点击事件
        getPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetPwdClick();
                AnalyticsManager.getInstance().onEvent(LoginAccountAcvtivity.this, LoginAccountAcvtivity.class, "找回密码");
            }
        });

        // 登录按钮点击事件
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick();
                AnalyticsManager.getInstance().onEvent(LoginAccountAcvtivity.this, LoginAccountAcvtivity.class, "登录");
            }
        });

        // 验证码登录
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this page; unlike the title bar's close button, it leaves
                // LoginActivity alone.
                finish();
                AnalyticsManager.getInstance().onEvent(LoginAccountAcvtivity.this, LoginAccountAcvtivity.class, "验证码登录");
            }
        });
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the flag and the checkbox's selected state together; the selected state is
                // the only visual sign of agreement.
                agreed = !agreed;
                agreeCheckbox.setSelected(agreed);
            }
        });
        //用户协议
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteManager.openUrl(LoginAccountAcvtivity.this, "https://h5.app.example/flow/user_agreement");
                AnalyticsManager.getInstance().onEvent(LoginAccountAcvtivity.this, LoginAccountAcvtivity.class, "用户协议");
            }
        });
        //隐私协议
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteManager.openUrl(LoginAccountAcvtivity.this, "https://h5.app.example/flow/privacy_agreement");
                AnalyticsManager.getInstance().onEvent(LoginAccountAcvtivity.this, LoginAccountAcvtivity.class, "隐私协议");
            }
        });
    }

    /**
     * 获取密码
     */
    private void onGetPwdClick() {
        LogController.logInfoWithTag(TAG, "onGetPwdEvent()");
        //打开忘记密码页面
        PageNavigator.openForgetPwdPage(LoginAccountAcvtivity.this);
    }

    /**
     * 登录
     */
    private void onLoginClick() {
        // Checks in order: agreement, then phone, then password. The first failure shows a toast,
        // moves focus to the failing field where there is one, and stops.
        LogController.logInfoWithTag(TAG, "onLoginEvent()");

        // 检查是否同意了协议
        if (!agreed) {
            ToastUtils.showToast(this, "请先同意用户协议和隐私政策");
            return;
        }

        lastAccount = mobileEdit.getText().toString().trim();
        // The phone must be 11 digits starting with 1: 13800001111 passes, while 23800001111 and
        // 1380000111 fail. lastAccount keeps the trimmed text even when it fails.
        if (TextUtils.isEmpty(lastAccount) || !RegexUtil.validate("^((1[0-9]))\\d{9}$", lastAccount)) {
            mobileEdit.requestFocus();
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            pwdEdit.requestFocus();
            ToastUtils.showToast(this, "请输入用户密码");
            return;
        } else if(!RegexUtil.validate("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z_]{8,16}$", pwd)){
            pwdEdit.requestFocus();
            ToastUtils.showToast(this, "密码至少为1个字母和数字组成，长度8-16，不能有空格");
            return;
        }

        requestLogin(lastAccount, pwd);
    }

    /**
     * 登录请求
     */
    private void requestLogin(String account, String pwd) {
        LogController.logInfoWithTag(TAG, "requestLoginAccountSubmit() v = " + account);
        // Returns silently when either value is empty; onLoginClick already ensures both are set,
        // but the retry from subscribeEvents passes lastAccount and the password field without
        // those checks.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            presenter.requestUserLoginAccountSubmit(account, pwd, new RequestManager.RequestCallback<UserLoginAccountSubmitRsp>() {
                @Override
                public void onStart() {
                    // Loading is shown when the request starts and hidden in onCompleted.
                    showLoading();
                }

                @Override
                public void onCompleted() {
                    hideLoading();
                }

                @Override
                public void onSuccess(ApiRequest apiRequest, ApiResult<UserLoginAccountSubmitRsp> apiResult, boolean isFromFile, Object ext) {
                    handleLoginSuccess();
                }

                @Override
                public void onError(int resultCode, String errorMsg, Object ext) {
                }

                @Override
                public void onFailure(int businessType, int wakCode, String wakError, Object ext) {
                    LogController.errorWithTag(TAG, "requestUserLoginAccountSubmit() onFailed , wakCode = " + wakCode + ", errorMsg = " + wakError);
                    // Shows the failure code in brackets before the message, e.g. code 500 with
                    // message busy gives [500]busy.
                    ToastUtils.showToast(LoginAccountAcvtivity.this, "[" + wakCode + "]" + wakError);
                }
            });
        }
    }

    /**
     * 更新登录按钮状态
     *
     * @param mobile 手机号
     * @param pwd    密码
     */
    private void updateLoginButton(String mobile, String pwd) {
        LogController.logInfoWithTag(TAG, "updateloginBtnStatus() moblie = " + mobile);
        // Only checks non-emptiness and a length of 11, not the phone pattern: any 11 characters
        // plus any password enable the button, and onLoginClick does the full checks.
        // setClickable(false) keeps clicks from reaching onLoginClick while the button is
        // unselected.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11 && !TextUtils.isEmpty(pwd)) {
            loginView.setSelected(true);
            loginView.setClickable(true);
        } else {
            loginView.setSelected(false);
            loginView.setClickable(false);
        }
    }

    /**
     * 刷新状态栏
     */
    private void initImmersionBar() {
        ImmersionBar.with(this).titleBar(titleBar)
                .init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);

        LogController.logInfoWithTag(TAG, "onCreate()");

        // Must exist before subscribeEvents and any click can reach requestLogin.
        presenter = new RequestManager();//请求管理类

        // initTitleBar must precede initImmersionBar, which uses titleBar. initViews must precede
        // loadLastAccount, which writes to the views.
        initTitleBar();

        initImmersionBar();

        initViews();//设置监听事件

        subscribeEvents();

        loadLastAccount();//获取最后输入的账号
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogController.logInfoWithTag(TAG, "onDestroy()");

        // Removes the intercept callback registered in subscribeEvents so it no longer resends
        // login from a destroyed page.
        GlobalResponseCodeInterceptManager.getInstance().unregisterCallback(this);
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
