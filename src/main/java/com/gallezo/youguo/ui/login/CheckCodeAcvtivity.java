/*
 * The SMS code screen, opened with a mobile number and an SMS business type. onCreate reads those
 * extras, ends the screen if either is missing, and otherwise requests a code right away. When the
 * server accepts that request, a 60-second countdown runs on the resend label. When all code
 * digits are entered, the LOGIN type submits an SMS login, and any other type opens the
 * set-password page with the mobile number and code. The countdown timer is the state shared
 * between the request callback, the resend button and onDestroy.
 */
package com.gallezo.youguo.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.config.ConfigConstants;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserLoginSmsSubmitRsp;
import com.gallezo.youguo.ui.login.widget.VerifyCodeView;
import com.gallezo.youguo.user.request.UserAccountSmsGetRequest;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGTitleBar;

/**
 * 短信验证码页面：登录时提交验证码登录，找回密码时进入设置密码页面
 */
public class CheckCodeAcvtivity extends BaseActivity {

    private static String TAG = "CheckCodeAcvtivity";

    /**
     * Callers must put a non-empty number under this key and a SmsBizType under extraTypeKey, or
     * the screen finishes itself at once.
     */
    public static String extraMobileKey = "EXTRA_MOBILE";
    public static String extraTypeKey = "EXTRA_TYPE";

    private RequestManager presenter = null;

    private String mobile = "";
    /**
     * Set once from the intent. It chooses, in submitCode, between logging in and resetting the
     * password.
     */
    private UserAccountSmsGetRequest.SmsBizType bizType = null;

    private YGTitleBar titleBar;
    private TextView mobileText;
    private VerifyCodeView verifyCodeView;
    private TextView resendView;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);
        LogController.logInfoWithTag(TAG, "onCreate()");
        presenter = new RequestManager();
        initTitleBar();
        initImmersionBar();
        initViews();
        // Must run after initViews, because loadIntentExtras writes the number into mobileText.
        // When the extras are invalid the activity is finishing and no code is requested.
        if (loadIntentExtras()) {
            requestSmsCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.logInfoWithTag(TAG, "onDestroy()");
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initTitleBar() {
        titleBar = (YGTitleBar) findViewById(R.id.titleBarCheckCode);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarRightImageView(R.mipmap.icon_login_close);
        titleBar.setTitleBarTitle("");
        titleBar.setTitleBarBottomLineShowState(false);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object arg0) {
                finish();
            }

            @Override
            public void onRightClick(Object arg0) {
                // The close button ends the whole login flow: it finishes the login,
                // password-login and forgot-password pages, then this one.
                ActivityStackManager.getInstance().finishActivityByClass(LoginActivity.class);
                ActivityStackManager.getInstance().finishActivityByClass(LoginAccountAcvtivity.class);
                ActivityStackManager.getInstance().finishActivityByClass(ForgetPwdActivity.class);
                finish();
            }
        });
    }

    private void initViews() {
        mobileText = (TextView) findViewById(R.id.tvCheckCodeMobile);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.vcvCheckCode);
        resendView = (TextView) findViewById(R.id.tvCheckCodeResend);

        // 验证码输入完成
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                submitCode(verifyCodeView.getEditContent());
            }

            // Partial input does nothing. Only a complete code triggers a submit.
            @Override
            public void onInputIncomplete() {

            }
        });

        // 重新获取验证码
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode();
                AnalyticsManager.getInstance().onEvent(CheckCodeAcvtivity.this, CheckCodeAcvtivity.class, "重新获取验证码");
            }
        });
    }

    private boolean loadIntentExtras() {
        if (getIntent() != null) {
            mobile = getIntent().getStringExtra(extraMobileKey);
            bizType = (UserAccountSmsGetRequest.SmsBizType) getIntent().getSerializableExtra(extraTypeKey);
        }
        // Covers a null intent, a missing or empty number, and a missing type alike by finishing
        // without a request.
        if (TextUtils.isEmpty(mobile) || bizType == null) {
            finish();
            return false;
        }
        mobileText.setText("验证码已发送至 " + mobile);
        return true;
    }

    private void requestSmsCode() {
        LogController.logInfoWithTag(TAG, "requestUserAccountSmsGet() mobile = " + mobile + ", type = " + bizType);
        // The resend label is disabled while the request runs and re-enabled on failure or error.
        // On success it stays disabled until the countdown's onFinish.
        presenter.requestUserAccountSmsGet(mobile, bizType, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                resendView.setClickable(false);
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromFile, Object ext) {
                startCountDown();
            }

            @Override
            public void onFailure(int i, int statusCode, String statusMsg, Object object) {
                resendView.setClickable(true);
                // Server-side refusals show as "[code]message". Transport errors in onError only
                // re-enable the resend label.
                ToastUtils.showToast(CheckCodeAcvtivity.this, "[" + statusCode + "]" + statusMsg);
            }

            @Override
            public void onError(int i, String errorMsg, Object object) {
                resendView.setClickable(true);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void startCountDown() {
        // A resend during a running countdown cancels the old timer, so only one timer ever drives
        // the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59,500 ms remaining shows "重新获取(59s)".
                resendView.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                resendView.setText("重新获取");
                resendView.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    private void submitCode(String code) {
        LogController.logInfoWithTag(TAG, "submitCode() type = " + bizType);
        // An empty code is ignored, so no request or navigation happens.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (bizType == UserAccountSmsGetRequest.SmsBizType.LOGIN) {
            requestLogin(code);
        } else {
            // 找回密码：带上验证码去设置新密码
            PageNavigator.openSettingPwdPage(CheckCodeAcvtivity.this, mobile, code);
        }
    }

    private void requestLogin(String code) {
        presenter.requestUserLoginSmsSubmit(mobile, code, new RequestManager.RequestCallback<UserLoginSmsSubmitRsp>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<UserLoginSmsSubmitRsp> apiResult, boolean isFromFile, Object ext) {
                handleLoginSuccess();
            }

            // Transport errors show nothing. Loading is still hidden by onCompleted.
            @Override
            public void onError(int resultCode, String errorMsg, Object ext) {
            }

            @Override
            public void onFailure(int businessType, int wakCode, String wakError, Object ext) {
                LogController.errorWithTag(TAG, "requestUserLoginSmsSubmit() onFailed , wakCode = " + wakCode + ", errorMsg = " + wakError);
                // A wrong code shows as "[code]message" and the page stays open, so the user can
                // enter the code again.
                ToastUtils.showToast(CheckCodeAcvtivity.this, "[" + wakCode + "]" + wakError);
            }
        });
    }

    /**
     * 处理登录成功
     */
    private void handleLoginSuccess() {
        LogController.logInfoWithTag(TAG, "dealLoginSuccess ()");
        CommonUtils.hideSoftInput(this, verifyCodeView);
        //登录成功 获取用户信息
        presenter.requestUserInfo("", null);
        // Only the login page and this one are finished here. Any other activity left on the stack
        // stays open.
        ActivityStackManager.getInstance().finishActivityByClass(LoginActivity.class);
        finish();
        YGApplication.getInstance().stopPush();
        // 保存最后登录账号信息
        ConfigManager.getInstance().putString(ConfigConstants.USER_LAST_LOGIN_ACCOUNT, mobile);
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).
                titleBar(titleBar).
                init();
    }
}
