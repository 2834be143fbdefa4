package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.setting.WAKErrorActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The links the screens meet (banners, messages, redirects, agreements): web pages, the app's own paths, unknown wak links. */
public class RouteManagerTest extends AppTestBase {

    @Test
    public void routes() {
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(from);
        RouteManager.openUrl2(from, "https://h5.app.example/flow/user_agreement");
        assertEquals(WebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        RouteManager.openUrl2(from, "wak://app/youguo/bbs/question/home?subTab=wait");
        Intent home = shadow.getNextStartedActivity();
        assertEquals(YGHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(YGHomeActivity.TAB_QUESTION, home.getIntExtra(YGHomeActivity.INDEX_EXTRA, -1));
        assertEquals(YGHomeActivity.WAIT_QUESTION_URL, home.getStringExtra(YGHomeActivity.BBS_TAB_INDEX_EXTRA));
        assertTrue(RouteManager.isGallezoScheme("wak://app/nowhere"));
        RouteManager.openUrl2(from, "wak://app/nowhere");
        Intent error = shadow.getNextStartedActivity();
        assertEquals(WAKErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("wak://app/nowhere", error.getStringExtra(WAKErrorActivity.class.getCanonicalName()));
    }
}
