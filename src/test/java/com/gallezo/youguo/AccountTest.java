/*
 * Robolectric tests that drive the account screens end to end against StubServer. They cover SMS
 * login, password login, password reset, logout, the captcha retry, an expired session and
 * redirect handling. Helpers here start the app on the Me tab, read the text of the app's custom
 * toasts and query the stub server directly with a chosen token. Launching, tapping, typing,
 * waiting and the server instance come from AppTestBase. Each test asserts on the visible UI, on
 * what LoginUserDbUtils stores locally and on what the server reports.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.manager.GlobalResponseCodeInterceptManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.login.CheckCodeAcvtivity;
import com.gallezo.youguo.ui.login.ForgetPwdActivity;
import com.gallezo.youguo.ui.login.LoginAccountAcvtivity;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.login.SettingPwdActivity;
import com.gallezo.youguo.ui.setting.SettingActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account: SMS login, password login, password reset, logout, the server's special codes. */
public class AccountTest extends AppTestBase {

    /**
     * Used with an old token to ask the server whether that session still exists.
     */
    private static final String USER_INFO = "/yg-api-gateway/user/yg-uc/api/v1/account/info";
    private YGHomeActivity home;

    /** The app from its start, on the Me tab; a tap on the header of a logged-out user opens the login page. */
    private LoginActivity loginFromMeTab() {
        home = launchToHome();
        home.findViewById(R.id.radio_button_user).performClick();
        idle();
        // Checks the precondition that the user is logged out before the login page is opened.
        assertEquals("立即登录", userName());
        click(home.findViewById(R.id.llUserTabHomeLogin));
        return startNext(home, LoginActivity.class);
    }

    private String userName() {
        return ((TextView) home.findViewById(R.id.tvUserTabHomeLoginUserName)).getText().toString();
    }

    /** Does the action, then waits for the toast it brings (the app's toasts have their own view) and returns its text. */
    private static String toastAfter(Runnable action) {
        // Counting first means a toast shown before the action is never taken for the one this
        // action causes.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        Toast t = ShadowToast.getLatestToast();
        // The app's toasts use their own view, so the text is read from its message TextView
        // rather than from the toast itself.
        return ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    private static String tapForToast(View view) {
        return toastAfter(() -> click(view));
    }

    /** What the server answers to a request with this token. */
    private String serverGet(String path, String token) {
        try {
            // Talks to the stub server over plain HTTP, outside the app, so the test sees the
            // server's own answer for any token.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            c.setRequestProperty("token", token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any I/O failure fails the test with the original exception as its cause.
            throw new AssertionError(e);
        }
    }

    /** The code page counts down to a resend once the server has sent the code. */
    private static boolean codeSent(CheckCodeAcvtivity check) {
        // The "重新获取(" prefix appears only once startCountDown runs, which happens only after the
        // server accepted the code request.
        return ((TextView) check.findViewById(R.id.tvCheckCodeResend)).getText().toString().startsWith("重新获取(");
    }

    /** The app from its start, logged in as a seed user, then the Me tab's settings entry. */
    private SettingActivity settingsOfALoggedInUser() {
        home = launchToHome();
        home.findViewById(R.id.radio_button_user).performClick();
        loginWithPassword("13800000001", "pass1234");
        waitFor("the Me tab shows the user", () -> "老王爱数码".equals(userName()));
        RecyclerView menu = home.findViewById(R.id.rvUserTabHomeMenu);
        // Position 1 of the Me tab's menu is taken here to be the settings entry.
        click(menu.findViewHolderForAdapterPosition(1).itemView);
        return startNext(home, SettingActivity.class);
    }

    /** The phone check, a code sent and a wrong one refused, the right one logs in and the Me tab shows the user. */
    @Test
    public void smsLogin() {
        LoginActivity login = loginFromMeTab();
        type(login, R.id.etLoginMobile, "23800000001");
        // The agreement check comes before the number check: the invalid number is refused only
        // once the checkbox is ticked.
        assertEquals("请先同意用户协议和隐私政策", tapForToast(login.findViewById(R.id.tvLoginGetCode)));
        click(login.findViewById(R.id.imgLoginCheckbox));
        assertEquals("请输入正确的手机号", tapForToast(login.findViewById(R.id.tvLoginGetCode)));
        // A refused number must not open the code page.
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.etLoginMobile, "13800000001");
        click(login.findViewById(R.id.tvLoginGetCode));
        CheckCodeAcvtivity check = startNext(login, CheckCodeAcvtivity.class);
        waitFor("the code sent", () -> codeSent(check));
        String code = StubServer.lastSmsCode("13800000001");
        // Picks a wrong code that can never equal the real one: 000000 unless the real code is
        // 000000, then 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Typing the last digit submits automatically, so the refusal toast follows the typing
        // itself.
        assertEquals("[505002]验证码错误", toastAfter(() -> type(check, R.id.edit_text_view, wrong)));
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());
        type(check, R.id.edit_text_view, code);
        waitFor("the Me tab shows the user", () -> "老王爱数码".equals(userName()));
        assertEquals("10001", LoginUserDbUtils.getInstance().getUserId());
        assertTrue(login.isFinishing() && check.isFinishing());
    }

    /** The password page's checks, a wrong password refused, the right one logs in; the number is remembered. */
    @Test
    public void passwordLogin() {
        LoginActivity login = loginFromMeTab();
        type(login, R.id.etLoginMobile, "13800000002");
        click(login.findViewById(R.id.tvLoginAccount));
        LoginAccountAcvtivity account = startNext(login, LoginAccountAcvtivity.class);
        // The number typed on the SMS login page carries over to the password page.
        assertEquals("13800000002", ((TextView) account.findViewById(R.id.etLoginAccountMobile)).getText().toString());
        type(account, R.id.etLoginAccountPwd, "pass1234");
        View submit = account.findViewById(R.id.tvLoginAccountLogin);
        assertEquals("请先同意用户协议和隐私政策", tapForToast(submit));
        click(account.findViewById(R.id.imgLoginAccountCheckbox));
        type(account, R.id.etLoginAccountPwd, "12345678");
        // Eight digits with no letter fail the password rule before any request is sent.
        assertEquals("密码至少为1个字母和数字组成，长度8-16，不能有空格", tapForToast(submit));
        type(account, R.id.etLoginAccountPwd, "wrong1234");
        assertEquals("[505001]账号或密码错误", tapForToast(submit));
        type(account, R.id.etLoginAccountPwd, "pass1234");
        click(submit);
        waitFor("the Me tab shows the user", () -> "小李".equals(userName()));
        assertTrue(login.isFinishing() && account.isFinishing());
        // A fresh login page prefilled with the number shows that the last login account was
        // saved.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", ((TextView) next.findViewById(R.id.etLoginMobile)).getText().toString());
    }

    /** Forgot password, a reset code, a new password that mixes letters and digits; then only the new one logs in. */
    @Test
    public void resetPassword() {
        LoginActivity login = loginFromMeTab();
        click(login.findViewById(R.id.tvLoginAccount));
        LoginAccountAcvtivity account = startNext(login, LoginAccountAcvtivity.class);
        click(account.findViewById(R.id.tvLoginAccountGetPwd));
        ForgetPwdActivity forget = startNext(account, ForgetPwdActivity.class);
        type(forget, R.id.etForgetPwdMobile, "13800000002");
        click(forget.findViewById(R.id.tvForgetPwdNext));
        CheckCodeAcvtivity check = startNext(forget, CheckCodeAcvtivity.class);
        waitFor("the code sent", () -> codeSent(check));
        type(check, R.id.edit_text_view, StubServer.lastSmsCode("13800000002"));
        SettingPwdActivity setting = startNext(check, SettingPwdActivity.class);
        // Eight letters with no digit fail the same rule.
        type(setting, R.id.etSettingPwd, "abcdefgh");
        View next = setting.findViewById(R.id.tvSettingPwdNext);
        assertEquals("密码至少为1个字母和数字组成，长度8-16，不能有空格", tapForToast(next));
        type(setting, R.id.etSettingPwd, "newpass123");
        assertEquals("密码设置成功", tapForToast(next));
        // Setting the password ends the whole reset flow, including the password-login page it
        // started from.
        assertTrue(account.isFinishing() && forget.isFinishing() && check.isFinishing() && setting.isFinishing());
        LoginAccountAcvtivity again = startNext(setting, LoginAccountAcvtivity.class);
        assertEquals("13800000002", ((TextView) again.findViewById(R.id.etLoginAccountMobile)).getText().toString());
        click(again.findViewById(R.id.imgLoginAccountCheckbox));
        type(again, R.id.etLoginAccountPwd, "pass1234");
        // The old password must now be refused by the server.
        assertEquals("[505001]账号或密码错误", tapForToast(again.findViewById(R.id.tvLoginAccountLogin)));
        type(again, R.id.etLoginAccountPwd, "newpass123");
        click(again.findViewById(R.id.tvLoginAccountLogin));
        waitFor("the Me tab shows the user", () -> "小李".equals(userName()));
    }

    /** Settings, the confirm dialog; the app and the Me tab are logged out and the server ends the session. */
    @Test
    public void logoutFromSettings() {
        SettingActivity settings = settingsOfALoggedInUser();
        String token = LoginUserDbUtils.getInstance().getToken();
        TextView logout = settings.findViewById(R.id.tvSettingLogOut);
        assertEquals("退出登录", logout.getText().toString());
        click(logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button carries the logout.
        assertEquals("退出登录成功", tapForToast(confirm.getButton(DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());
        assertEquals("立即登录", logout.getText().toString());
        waitFor("the Me tab logged out", () -> "立即登录".equals(userName()));
        // Polls because the server may end the session after the app has already updated its UI.
        waitFor("the server ends the session", () -> serverGet(USER_INFO, token).contains("\"code\":505003"));
    }

    /** After two wrong passwords the server asks for the captcha; its ticket goes with the retried login. */
    @Test
    public void captchaTicketRetriesTheLogin() throws Exception {
        LoginActivity login = loginFromMeTab();
        type(login, R.id.etLoginMobile, "13800000001");
        click(login.findViewById(R.id.tvLoginAccount));
        LoginAccountAcvtivity account = startNext(login, LoginAccountAcvtivity.class);
        click(account.findViewById(R.id.imgLoginAccountCheckbox));
        View submit = account.findViewById(R.id.tvLoginAccountLogin);
        type(account, R.id.etLoginAccountPwd, "wrong1234");
        // Two wrong passwords, each waiting for its refusal toast, set the server up to demand a
        // captcha on the third attempt, even with the correct password.
        tapForToast(submit);
        tapForToast(submit);
        type(account, R.id.etLoginAccountPwd, "pass1234");
        assertEquals("[505006]请完成安全验证", tapForToast(submit));
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        // the captcha page, as the dialog's web view loads it and the user solves it
        WebView page = verify.findViewById(R.id.wvCommonVerify);
        String url = shadowOf(page).getLastLoadedUrl();
        // Strips the base URL to get a path for serverGet, then checks that the loaded page calls
        // back into the app's bridge.
        assertTrue(serverGet(url.substring(server.getBaseUrl().length()), "").contains("WIKAndroid.msgToApp"));
        Object bridge = shadowOf(page).getJavascriptInterface("WIKAndroid");
        Method msgToApp = bridge.getClass().getMethod("msgToApp", String.class);
        // Lets reflection invoke the method even when the bridge's class is not public.
        msgToApp.setAccessible(true);
        // Plays the solved captcha into the bridge as the page would. The app must then retry the
        // login with the ticket and close the dialog.
        msgToApp.invoke(bridge, StubServer.solveCaptcha());
        waitFor("the retried login", () -> "老王爱数码".equals(userName()));
        assertFalse(verify.isShowing());
    }

    /** A session the server no longer knows logs the user out and opens the login page. */
    @Test
    public void expiredSessionOpensLogin() {
        SettingActivity settings = settingsOfALoggedInUser();
        // Ends the session on the server behind the app's back, so the app's next request meets an
        // unknown token.
        serverGet("/yg-api-gateway/user/yg-uc/api/v1/auth/logout", LoginUserDbUtils.getInstance().getToken());
        // Toggling push makes a request with the dead token. Its reply must log the user out and
        // open the login page.
        click(settings.findViewById(R.id.switchButtonSettingPush));
        waitFor("the login page", () -> shadowOf(settings).peekNextStartedActivity() != null);
        startNext(settings, LoginActivity.class);
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());
        waitFor("the Me tab logged out", () -> "立即登录".equals(userName()));
    }

    /** A reply's redirect URL is opened, whatever its code; other schemes are not. */
    @Test
    public void redirectOpensTheUrl() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ApiResult<Object> result = new ApiResult<>();
        // A 400 code shows that the redirect is acted on whatever the reply's code.
        result.setCode(400);
        result.setRedirect("ftp://h5.app.example/flow/user_agreement");
        GlobalResponseCodeInterceptManager.getInstance().onResponseCodeIntercept(new ApiRequest.ApiRequestBuilder(ApiCode.USER_INFO).build(), result);
        // A non-http(s) scheme must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        result.setRedirect("https://h5.app.example/flow/user_agreement");
        GlobalResponseCodeInterceptManager.getInstance().onResponseCodeIntercept(new ApiRequest.ApiRequestBuilder(ApiCode.USER_INFO).build(), result);
        // An https redirect opens the web view page.
        assertEquals(WebViewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
