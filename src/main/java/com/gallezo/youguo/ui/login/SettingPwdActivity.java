/*
 * Final step of a password reset: it takes a mobile number and verification code from intent
 * extras, lets the user type a new password, checks it locally against a letter-and-digit pattern,
 * and sends all three through RequestManager. Text changes drive the clear icon and the enabled
 * state of the next button. On success it logs out, closes earlier login-flow screens on the
 * stack, stores the mobile as the last login account and opens the account login page. The close
 * icon instead closes those flow screens and this one.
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
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.RegexUtil;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGTitleBar;

public class SettingPwdActivity extends BaseActivity {

    private static String TAG = "SettingPwdActivity";
    /**
     * Created in onCreate before any click can reach requestSetPassword, which uses it for both
     * the update and the logout request.
     */
    private RequestManager presenter = null;

    /**
     * Keys the caller must fill; loadIntentExtras closes the page when either value is missing or
     * empty.
     */
    public static String mobileExtraKey = "EXTRA_MOBILE";
    public static String verifyCodeExtraKey = "EXTRA_VERIFYCODE";

    /**
     * Read from the intent and sent unchanged with the new password; on success mobile is also
     * stored and handed to the login page.
     */
    private String mobile = "" ,verifyCode = "";

    private YGTitleBar titleBar;

    private EditText passwordEdit;

    private ImageView clearButton;

    private TextView nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initTitleBar runs before initImmersionBar because the immersion bar uses the titleBar
        // field, and loadIntentExtras runs last so its button reset comes after initViews has made
        // the button clickable.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        LogController.logInfoWithTag(TAG, "onCreate()");
        presenter = new RequestManager();
        initTitleBar();
        initImmersionBar();
        initViews();
        loadIntentExtras();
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

    private void initTitleBar() {
        titleBar = (YGTitleBar) findViewById(R.id.titleBarSettingPwd);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarRightImageView(R.mipmap.icon_login_close);
        titleBar.setTitleBarTitle("");
        titleBar.setTitleBarBottomLineShowState(false);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object arg0) {
                CommonUtils.hideSoftInput(SettingPwdActivity.this, passwordEdit);
                finish();
            }

            @Override
            public void onRightClick(Object arg0) {
                // Closes every login-flow screen still on the stack, each checked with hasActivity
                // first, so the whole flow is left at once; the soft keyboard is hidden before the
                // window goes.
                CommonUtils.hideSoftInput(SettingPwdActivity.this, passwordEdit);
                if (ActivityStackManager.getInstance().hasActivity(LoginActivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(LoginActivity.class);
                }
                if (ActivityStackManager.getInstance().hasActivity(LoginAccountAcvtivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(LoginAccountAcvtivity.class);
                }
                if (ActivityStackManager.getInstance().hasActivity(ForgetPwdActivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(ForgetPwdActivity.class);
                }
                if (ActivityStackManager.getInstance().hasActivity(CheckCodeAcvtivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(CheckCodeAcvtivity.class);
                }
                SettingPwdActivity.this.finish();
            }
        });
    }

    private void initViews() {
        passwordEdit        = (EditText) findViewById(R.id.etSettingPwd);
        clearButton         = (ImageView) findViewById(R.id.ivSettingPwdClear);
        nextButton          = (TextView) findViewById(R.id.tvSettingPwdNext);

        // 绑定密码输入框的输入事件
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so input of only spaces counts as empty: the clear icon stays hidden
                // and the next button stays disabled.
                String password = passwordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the field's width does
                    // not shift as text appears and disappears.
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateButtonState(password);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 绑定清除密码输入框事件
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });

        // 完成密码设置
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submitPassword may stop on a validation toast, but the event is still logged for
                // every tap.
                submitPassword();
                AnalyticsManager.getInstance().onEvent(SettingPwdActivity.this, SettingPwdActivity.class, "提交");
            }
        });

    }

    private void submitPassword() {
        // The trimmed text is what gets checked and sent, so leading or trailing spaces never
        // reach the server.
        String pwd = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            passwordEdit.requestFocus();
            ToastUtils.showToast(SettingPwdActivity.this, "请输入用户密码");
            return;
        }

        // Accepts 8 to 16 letters, digits or underscores and rejects strings made only of digits
        // or only of letters: "abc12345" passes, "12345678" and "abcdefgh" fail, and "ab_1" fails
        // on length.
        if (!RegexUtil.validate("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z_]{8,16}$", pwd)) {
            passwordEdit.requestFocus();
            ToastUtils.showToast(SettingPwdActivity.this, "密码至少为1个字母和数字组成，长度8-16，不能有空格");
            return;
        }

        requestSetPassword(mobile, verifyCode, pwd);
    }

    private void requestSetPassword(String mobile, String verifyCode, String password) {

        presenter.requestUserAccountUpdatePassword(mobile, verifyCode, password, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean statusSuccess, Object object) {
                // A null result ends the callback with no toast and no navigation. Otherwise the
                // old session is logged out with no callback, LoginAccountAcvtivity,
                // ForgetPwdActivity and CheckCodeAcvtivity are closed if present, and the mobile
                // is saved as the last login account before the account login page opens with it.
                if (apiResult == null) {
                    return;
                }
                ToastUtils.showToast(SettingPwdActivity.this, "密码设置成功");
                presenter.requestUserAccountLogout(null);
                if (ActivityStackManager.getInstance().hasActivity(LoginAccountAcvtivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(LoginAccountAcvtivity.class);
                }
                if (ActivityStackManager.getInstance().hasActivity(ForgetPwdActivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(ForgetPwdActivity.class);
                }
                if (ActivityStackManager.getInstance().hasActivity(CheckCodeAcvtivity.class)) {
                    ActivityStackManager.getInstance().finishActivityByClass(CheckCodeAcvtivity.class);
                }
                ConfigManager.getInstance().putString("user_last_login_account", SettingPwdActivity.this.mobile);
                PageNavigator.openLoginAccountPage(SettingPwdActivity.this, mobile);
                finish();
            }

            @Override
            public void onFailure(int i, int statusCode, String statusMsg, Object object) {
                // Shows the server status code in brackets before its message, e.g. a code of 1001
                // gives "[1001]" followed by the text.
                ToastUtils.showToast(SettingPwdActivity.this, "[" + statusCode + "]" + statusMsg);
            }

            @Override
            public void onError(int i, String errorMsg, Object object) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Selected drives the button's highlighted look and clickable decides whether taps reach
     * submitPassword; both follow only emptiness, since the pattern is checked on submit.
     */
    private void updateButtonState(String pwd) {
        LogController.logInfoWithTag(TAG, "updateBtnStatus() pwd empty = " + TextUtils.isEmpty(pwd));
        if (!TextUtils.isEmpty(pwd)) {
            nextButton.setSelected(true);
            nextButton.setClickable(true);
        } else {
            nextButton.setSelected(false);
            nextButton.setClickable(false);
        }
    }

    /**
     * finish() only marks the activity to close and does not return here, so the button is still
     * reset below; a missing extra gives null, which TextUtils.isEmpty treats as empty.
     */
    private void loadIntentExtras () {
        if (getIntent() != null) {
            mobile = getIntent().getStringExtra(mobileExtraKey);
            verifyCode = getIntent().getStringExtra(verifyCodeExtraKey);
        }

        if (TextUtils.isEmpty(mobile)|| TextUtils.isEmpty(verifyCode)) {
            finish();
        }

        // Turns the button off after setOnClickListener in initViews made it clickable, until some
        // non-space text is typed.
        updateButtonState("");
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).
                titleBar(titleBar).
                init();
    }
}
