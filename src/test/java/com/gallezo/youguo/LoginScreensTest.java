package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.login.CheckCodeAcvtivity;
import com.gallezo.youguo.ui.login.ForgetPwdActivity;
import com.gallezo.youguo.ui.login.LoginAccountAcvtivity;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.login.SettingPwdActivity;
import com.gallezo.youguo.ui.setting.WAKErrorActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** J7 (SMS login), J9 (reset the password by SMS code), and the URL routing the screens rely on. */
public class LoginScreensTest extends AppTestBase {

    private static CheckCodeAcvtivity enterCode(CheckCodeAcvtivity page, String phone) {
        waitFor("SMS code", () -> StubServer.lastSmsCode(phone) != null);
        type(page, R.id.edit_text_view, StubServer.lastSmsCode(phone));
        return page;
    }

    @Test
    public void smsLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginMobile, "13900000009");
        click(login.findViewById(R.id.imgLoginCheckbox));
        click(login.findViewById(R.id.tvLoginGetCode));
        enterCode(startNext(login, CheckCodeAcvtivity.class), "13900000009");
        try { waitFor("x", () -> false); } catch (AssertionError e) { System.out.println("DEBUG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " code=" + StubServer.lastSmsCode("13900000009")); }
        waitFor("login", () -> LoginUserDbUtils.getInstance().isLoggedIn());
    }

    @Test
    public void resetPassword() {
        LoginAccountAcvtivity account = Robolectric.buildActivity(LoginAccountAcvtivity.class).setup().get();
        click(account.findViewById(R.id.tvLoginAccountGetPwd));
        ForgetPwdActivity forget = startNext(account, ForgetPwdActivity.class);
        type(forget, R.id.etForgetPwdMobile, "13800000002");
        click(forget.findViewById(R.id.tvForgetPwdNext));
        CheckCodeAcvtivity check = enterCode(startNext(forget, CheckCodeAcvtivity.class), "13800000002");
        SettingPwdActivity setting = startNext(check, SettingPwdActivity.class);
        type(setting, R.id.etSettingPwd, "newpass123");
        click(setting.findViewById(R.id.tvSettingPwdNext));
        waitFor("account login page", () -> shadowOf(setting).peekNextStartedActivity() != null);
        loginWithPassword("13800000002", "newpass123");
    }

    @Test
    public void routes() {
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(from);
        RouteManager.openUrl2(from, "https://h5.app.example/flow/user_agreement");
        assertEquals(WebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        RouteManager.openUrl2(from, "wak://app/youguo/bbs/question/home?subTab=wait");
        Intent home = shadow.getNextStartedActivity();
        assertEquals(YGHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra(YGHomeActivity.INDEX_EXTRA, -1));
        assertEquals(YGHomeActivity.WAIT_QUESTION_URL, home.getStringExtra(YGHomeActivity.BBS_TAB_INDEX_EXTRA));
        assertTrue(RouteManager.isGallezoScheme("wak://app/nowhere"));
        RouteManager.openUrl2(from, "wak://app/nowhere");
        Intent error = shadow.getNextStartedActivity();
        assertEquals(WAKErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("wak://app/nowhere", Uri.parse(error.getStringExtra(WAKErrorActivity.class.getCanonicalName())).toString());
    }
}
