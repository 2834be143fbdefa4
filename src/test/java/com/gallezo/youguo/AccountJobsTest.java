package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.login.CheckCodeAcvtivity;
import com.gallezo.youguo.ui.login.LoginAccountAcvtivity;
import com.gallezo.youguo.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account jobs: J7 SMS login, J8 password login, J9 password reset, J10 logout, J5 the server's special codes. */
public class AccountJobsTest extends AppTestBase {

    /** What Android does with the screens a test leaves open; the login user is a process-wide singleton. */
    @After
    public void closeScreens() {
        Activity top;
        while ((top = ActivityStackManager.getInstance().getTopActivity()) != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
            ActivityStackManager.getInstance().finishActivity(top);
        }
        LoginUserDbUtils.getInstance().clearLoginCache();
    }

    private static YGHomeActivity meTab() {
        YGHomeActivity home = launchToHome();
        home.findViewById(R.id.radio_button_user).performClick();
        idle();
        return home;
    }

    /** The text of the last toast (the app's toasts have their own view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    private static String userName(YGHomeActivity home) {
        return ((TextView) home.findViewById(R.id.tvUserTabHomeLoginUserName)).getText().toString();
    }

    /** J7: the Me tab asks for a login; the phone check, a wrong code, then the right one logs in. */
    @Test
    public void smsLoginFromTheMeTab() {
        YGHomeActivity home = meTab();
        assertEquals("立即登录", userName(home));
        click(home.findViewById(R.id.llUserTabHomeLogin));
        LoginActivity login = startNext(home, LoginActivity.class);
        click(login.findViewById(R.id.imgLoginCheckbox));
        type(login, R.id.etLoginMobile, "23800000001");
        click(login.findViewById(R.id.tvLoginGetCode));
        assertEquals("请输入正确的手机号", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.etLoginMobile, "13800000001");
        click(login.findViewById(R.id.tvLoginGetCode));
        CheckCodeAcvtivity check = startNext(login, CheckCodeAcvtivity.class);
        waitFor("SMS code", () -> StubServer.lastSmsCode("13800000001") != null);
        String code = StubServer.lastSmsCode("13800000001");
        type(check, R.id.edit_text_view, code.equals("000000") ? "111111" : "000000");
        waitFor("wrong code message", () -> "[505002]验证码错误".equals(toast()));
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());
        type(check, R.id.edit_text_view, code);
        waitFor("the Me tab shows the user", () -> "老王爱数码".equals(userName(home)));
        assertTrue(LoginUserDbUtils.getInstance().isLoggedIn());
        assertEquals("10001", LoginUserDbUtils.getInstance().getUserId2());
        assertTrue(login.isFinishing() && check.isFinishing());
    }

    /** J8: the password page's checks, a wrong password, then the right one logs in. */
    @Test
    public void passwordLogin() {
        YGHomeActivity home = meTab();
        click(home.findViewById(R.id.llUserTabHomeLogin));
        LoginActivity login = startNext(home, LoginActivity.class);
        type(login, R.id.etLoginMobile, "13800000002");
        click(login.findViewById(R.id.tvLoginAccount));
        LoginAccountAcvtivity account = startNext(login, LoginAccountAcvtivity.class);
        assertEquals("13800000002", ((TextView) account.findViewById(R.id.etLoginAccountMobile)).getText().toString());
        type(account, R.id.etLoginAccountPwd, "pass1234");
        click(account.findViewById(R.id.tvLoginAccountLogin));
        assertEquals("请先同意用户协议和隐私政策", toast());
        click(account.findViewById(R.id.imgLoginAccountCheckbox));
        type(account, R.id.etLoginAccountPwd, "12345678");
        click(account.findViewById(R.id.tvLoginAccountLogin));
        assertEquals("密码至少为1个字母和数字组成，长度8-16，不能有空格", toast());
        type(account, R.id.etLoginAccountPwd, "wrong1234");
        click(account.findViewById(R.id.tvLoginAccountLogin));
        waitFor("wrong password message", () -> "[505001]账号或密码错误".equals(toast()));
        type(account, R.id.etLoginAccountPwd, "pass1234");
        click(account.findViewById(R.id.tvLoginAccountLogin));
        waitFor("the Me tab shows the user", () -> "小李".equals(userName(home)));
        assertTrue(login.isFinishing() && account.isFinishing());
    }
}
