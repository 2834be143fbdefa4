/*
 * The forgot-password screen, where the user enters a mobile number before the SMS code screen. A
 * text watcher on the number field shows or hides the clear icon and enables the next button only
 * for an 11-character trimmed number. Tapping next then checks the number against the mobile
 * pattern and opens the code page with the RESETPWD business type, so that page leads to setting a
 * new password rather than logging in.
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
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.user.request.UserAccountSmsGetRequest;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.RegexUtil;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGTitleBar;

/**
 * 忘记密码：输入手机号，获取验证码后进入设置密码页面
 */
public class ForgetPwdActivity extends BaseActivity {

    private static String TAG = "ForgetPwdActivity";
    private YGTitleBar titleBar;
    private EditText mobileEdit;
    private ImageView mobileClearView;
    private TextView nextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        LogController.logInfoWithTag(TAG, "onCreate()");
        initTitleBar();
        initImmersionBar();
        initViews();
        // Starts with the next button disabled, since the field is empty and the watcher has not
        // fired yet.
        updateNextButton("");
    }

    private void initTitleBar() {
        titleBar = (YGTitleBar) findViewById(R.id.titleBarForgetPwd);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarTitle("");
        titleBar.setTitleBarBottomLineShowState(false);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object arg0) {
                // Closes the keyboard before finishing, so it does not stay over the previous
                // page.
                CommonUtils.hideSoftInput(ForgetPwdActivity.this, mobileEdit);
                finish();
            }

            @Override
            public void onRightClick(Object arg0) {

            }
        });
    }

    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.etForgetPwdMobile);
        mobileClearView = (ImageView) findViewById(R.id.ivForgetPwdMobileClear);
        nextView = (TextView) findViewById(R.id.tvForgetPwdNext);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself, trimmed, instead of the callback's CharSequence, so
                // surrounding spaces neither count toward the 11 characters nor show the clear
                // icon.
                String mobileText = mobileEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(mobileText)) {
                    mobileClearView.setVisibility(View.VISIBLE);
                } else {
                    mobileClearView.setVisibility(View.INVISIBLE);
                }
                updateNextButton(mobileText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher, which hides this icon and disables the
                // next button.
                mobileEdit.setText("");
            }
        });

        // 获取验证码
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
                AnalyticsManager.getInstance().onEvent(ForgetPwdActivity.this, ForgetPwdActivity.class, "获取验证码");
            }
        });
    }

    private void onNextClick() {
        String mobile = mobileEdit.getText().toString().trim();
        // The length gate in updateNextButton only counts characters; this check also applies the
        // mobile pattern. An 11-character number that fails the pattern is refused with a toast
        // and focus goes back to the field.
        if (TextUtils.isEmpty(mobile) || !RegexUtil.validate(RegexUtil.MOBILE_PATTERN, mobile)) {
            mobileEdit.requestFocus();
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        // RESETPWD makes the code page open the set-password page once the code is entered,
        // instead of logging in.
        PageNavigator.openLoginCheckCodePage(ForgetPwdActivity.this, mobile, UserAccountSmsGetRequest.SmsBizType.RESETPWD);
    }

    private void updateNextButton(String mobile) {
        // Exactly 11 characters enable the button: 10 or 12 characters leave it unselected and not
        // clickable.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            nextView.setSelected(true);
            nextView.setClickable(true);
        } else {
            nextView.setSelected(false);
            nextView.setClickable(false);
        }
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).
                titleBar(titleBar).
                init();
    }
}
