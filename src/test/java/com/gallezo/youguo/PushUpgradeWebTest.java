/*
 * Runs the app end to end under Robolectric against the test server, covering push binding and
 * notification taps, version upgrade downloads, in-app web pages and wak links, and thread
 * favorites. Server state is read and changed by reflection through field and set, walking the
 * server's store (its users map and seed version), so publishVersion must run before the screen
 * that checks for an upgrade. Pushes are sent as broadcasts in tapPush, which finds the posted
 * notification by title and replays its content intent into the home kept by home(). Any test that
 * taps a push must therefore call home() first, or homeController is still null.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;


import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.gallezo.youguo.bbs.request.BbsThreadFavoriteRequest;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.manager.PushManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.StorageManager;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.setting.AboutActivity;
import com.gallezo.youguo.ui.setting.SettingActivity;
import com.gallezo.youguo.ui.setting.WAKErrorActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;
import com.gallezo.youguo.util.Md5Utils;
import com.gallezo.youguo.widget.YGDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Push, version upgrade, web pages and links, favorite. */
public class PushUpgradeWebTest extends AppTestBase {

    /**
     * Phone number of the seeded server user used for login and for the lookup in serverUser; each
     * login passes "pass1234" with it.
     */
    private static final String USER = "13800000001";

    @Test
    public void pushBindsTheDeviceFollowsLoginAndLogoutAndOpensATappedNotification() throws Exception {
        home();
        String registrationId = JPushInterface.getRegistrationID(app());
        assertFalse(registrationId.isEmpty());
        Object user = serverUser(USER);
        // pushId is read from the server's user object; null here shows that the device is bound
        // only after a login.
        assertNull("not bound before a login", field(user, "pushId"));

        loginWithPassword(USER, "pass1234");
        // Binding happens asynchronously after login, so the server field is polled rather than
        // asserted once.
        waitFor("the registration id bound", () -> registrationId.equals(field(user, "pushId")));
        assertEquals("jPush", field(user, "pushProvider"));
        // The alias is the MD5 of the server-side user id, not of the phone; the wait compares it
        // with what PushManager holds under the JPush key.
        String alias = Md5Utils.getStringMd5((String) field(user, "id"));
        waitFor("the alias", () -> alias.equals(PushManager.getInstance().getAliasMap().get(PushManager.KEY_JPUSH)));
        // Tags under the JPush key must contain both "product" and the version name 1.1.0, the
        // version the server seed holds.
        Set<?> tags = (Set<?>) PushManager.getInstance().getTagMap().get(PushManager.KEY_JPUSH);
        assertTrue(tags.toString(), tags.contains("product") && tags.contains("1.1.0"));

        // A push whose targetUrl is an http page makes the home start WebViewActivity with that
        // URL in EXTRA_WEBVIEW_URL.
        String page = server.getBaseUrl() + "/share/thread/60001";
        Intent web = shadowOf(tapPush("新回复", page)).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra(WebViewActivity.EXTRA_WEBVIEW_URL));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Broadcasts sent so far, including those from login, are cleared so that the loop below
        // sees only what the logout sends.
        shadowOf(app()).clearBroadcastIntents();
        click(settings.findViewById(R.id.tvSettingLogOut));
        // In this confirmation dialog the negative button is the one that logs out.
        press((YGDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(LoginUserDbUtils.getInstance().isLoggedIn());
        JPushMessage deleted = null;
        // The last alias operation broadcast is kept; a JPushMessage whose alias is null is what
        // shows that the alias was deleted.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (JPushInterface.OPERATION_ALIAS.equals(sent.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
                deleted = (JPushMessage) sent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE);
            }
        }
        assertNotNull("logout clears the alias", deleted);
        assertNull(deleted.getAlias());
    }

    @Test
    public void upgradeFromTheBbsTabDownloadsTheNewPackageAndHandsItToTheInstaller() throws Exception {
        // Type 0 is the optional upgrade: the dialog offers both the later and the install button.
        // Wi-Fi and permission to request package installs are set before launch, so the package
        // can be saved and handed to the installer.
        publishVersion("1.2.0", 0);
        wifi();
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        YGHomeActivity home = launchToHome();
        // A null view means no tap: the dialog is expected from the home's own check at launch.
        YGDialog dialog = upgradeDialogAfter(null);
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("新增捡漏筛选") && shown.contains("下次再说") && shown.contains("立即安装"));
        // The package URL still names 1.1.0, since publishVersion changes only versionName and
        // type.
        String url = server.getBaseUrl() + "/download/youguo-1.1.0.apk";
        File apk = StorageManager.getInstance().getApkFile(url);
        // A fresh fetch of the same URL is compared byte for byte with the saved file, which
        // proves the whole package was written to the path StorageManager derives from the URL.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        // The positive button starts ACTION_VIEW with the package-archive MIME type, and the
        // data's last path segment is the saved file's name.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
    }

    /** About: no dialog at the same version; then a compulsory one, its package reused, downloaded again after one bad md5, online after two. */
    @Test
    public void aboutReusesAValidPackageDownloadsAgainOnABadOneAndGoesOnlineAfterTwo() throws Exception {
        // With the seed still at 1.1.0, the About page shows 1.1.0 as latest, keeps the update tip
        // invisible and shows no YGDialog.
        wifi();
        launchToHome();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.llSettingAbout));
        AboutActivity about = startNext(settings, AboutActivity.class);
        TextView latest = about.findViewById(R.id.tvAboutVerisonNewest);
        waitFor("the latest version", () -> "1.1.0".contentEquals(latest.getText()));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tvAboutVerisonTipUpdate).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof YGDialog);

        // Type 1 is the compulsory kind: its dialog lacks the later option, and a back press
        // leaves it showing.
        publishVersion("1.2.0", 1);
        View row = about.findViewById(R.id.llAboutVerisonNewest);
        // Each later call with this row taps the latest-version row again, which runs a new
        // version check.
        YGDialog compulsory = upgradeDialogAfter(row);
        assertFalse(texts(compulsory.getWindow().getDecorView()).contains("下次再说"));
        compulsory.onBackPressed();
        assertTrue("not cancelable", compulsory.isShowing());
        File apk = StorageManager.getInstance().getApkFile(server.getBaseUrl() + "/download/youguo-1.1.0.apk");
        byte[] good = Files.readAllBytes(apk.toPath());

        // The file is stamped with an old time; if the valid package were fetched again, the
        // assertion below would see a new timestamp.
        apk.setLastModified(1000);
        upgradeDialogAfter(row);
        assertEquals("the valid package is not downloaded again", 1000, apk.lastModified());

        // The written bytes break the md5, so the next check downloads again and restores exactly
        // the bytes saved in good.
        Files.write(apk.toPath(), "broken".getBytes());
        upgradeDialogAfter(row);
        assertArrayEquals("downloaded again after one bad md5", good, Files.readAllBytes(apk.toPath()));

        // A second bad file in a row leads to the file being deleted. The positive button then
        // sends ACTION_VIEW with the package URL as data, and About finishes.
        Files.write(apk.toPath(), "broken".getBytes());
        YGDialog online = upgradeDialogAfter(row);
        assertFalse(apk.exists());
        press(online, DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/download/youguo-1.1.0.apk", browser.getDataString());
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPagesShowInTheAppAndWakLinksOpenTheirScreens() throws Exception {
        // home() is used instead of launchToHome because tapPush needs the controller it keeps.
        home();
        String page = "https://h5.app.example/flow/user_agreement";
        // An https targetUrl opens WebViewActivity; that activity is then built from the started
        // intent so its WebView can be inspected.
        Intent open = shadowOf(tapPush("社区公约", page)).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The WebView's user agent must end with the app's network user agent, so the page sees
        // the same identity as API calls.
        assertTrue(view.getSettings().getUserAgentString().endsWith(NetConstants.getUserAgent()));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "用户协议");
        assertTrue(texts(web.findViewById(R.id.titleBarWebView)).contains("用户协议"));
        // The flag starts true, so the assertion passes only if the prompt callback really runs
        // with allow set to false.
        boolean[] located = {true};
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(page, (origin, allow, retain) -> located[0] = allow);
        assertFalse("a page asking for the location gets none", located[0]);
        // shouldOverrideUrlLoading returning true means the client itself handles the URL instead
        // of the WebView navigating on its own.
        assertTrue("links stay in the page", shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://h5.app.example/other"));
        click(web.findViewById(R.id.imgTitleBarLeft));
        assertTrue(web.isFinishing());

        Intent tab = shadowOf(tapPush("待回答", "wak://app" + YGHomeActivity.WAIT_QUESTION_URL)).getNextStartedActivity();
        assertEquals(YGHomeActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(YGHomeActivity.TAB_QUESTION, tab.getIntExtra(YGHomeActivity.INDEX_EXTRA, -1));
        assertEquals(YGHomeActivity.WAIT_QUESTION_URL, tab.getStringExtra(YGHomeActivity.BBS_TAB_INDEX_EXTRA));

        // An unrecognised wak path leads to WAKErrorActivity, whose screen must show both
        // not-found texts.
        Intent unknown = shadowOf(tapPush("新功能", "wak://app/nowhere?id=1")).getNextStartedActivity();
        WAKErrorActivity error = Robolectric.buildActivity(WAKErrorActivity.class, unknown).setup().get();
        String texts = texts(error.getWindow().getDecorView());
        assertTrue(texts, texts.contains("页面找不到了") && texts.contains("页面找不到啦"));
    }

    @Test
    public void favoriteSetsAndClearsTheThreadOnTheServer() throws Exception {
        // RequestManager is called directly. The callback counts successes in results[0] and keeps
        // the last failure code in results[1].
        launchToHome();
        loginWithPassword(USER, "pass1234");
        // The set is fetched once, so the checks rely on the server changing this same set object.
        Set<?> favorites = (Set<?>) field(serverUser(USER), "favorites");
        int[] results = {0, 0};
        RequestManager.RequestCallback callback = new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(com.gallezo.youguo.api.ApiRequest request, com.gallezo.youguo.net.result.ApiResult result, boolean isCache, Object extra) {
                results[0]++;
            }

            @Override
            public void onFailure(int what, int code, String msg, Object extra) {
                results[1] = code;
            }

            @Override
            public void onError(int code, String msg, Object extra) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onStart() {
            }
        };
        new RequestManager().requestBBSThreadFavorite(true, BbsThreadFavoriteRequest.FavoriteType.THREAD, "60001", callback);
        waitFor("favorited", () -> results[0] == 1);
        assertTrue(favorites.contains("60001"));
        new RequestManager().requestBBSThreadFavorite(false, BbsThreadFavoriteRequest.FavoriteType.THREAD, "60001", callback);
        waitFor("unfavorited", () -> results[0] == 2);
        assertFalse(favorites.contains("60001"));
        // An unknown thread id is refused. The wait needs a nonzero failure code, and the success
        // count must stay at 2.
        new RequestManager().requestBBSThreadFavorite(true, BbsThreadFavoriteRequest.FavoriteType.THREAD, "nope", callback);
        waitFor("refused", () -> results[1] != 0);
        assertEquals(2, results[0]);
    }

    /**
     * Set by home(); tapPush sends intents through it, so it stays null until home() runs.
     */
    private ActivityController<YGHomeActivity> homeController;

    /** As launchToHome, keeping the controller so that later intents reach the same home. */
    private YGHomeActivity home() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        acceptPrivacy(launcher);
        // The intent the launcher starts after privacy acceptance is the one used to build the
        // home.
        homeController = Robolectric.buildActivity(YGHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return homeController.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push server delivers a custom message; its notification is tapped and reaches the running home (singleTask). */
    private YGHomeActivity tapPush(String title, String targetUrl) {
        // Package and category are the app's own package name, and the operation is MESSAGE. title
        // and targetUrl are placed into the JSON without escaping, so they must not contain quotes
        // or backslashes.
        Intent push = new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(app().getPackageName()).addCategory(app().getPackageName());
        push.putExtra(JPushInterface.EXTRA_OPERATION, JPushInterface.OPERATION_MESSAGE);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"" + title + "\",\"content\":\"点击查看\",\"targetUrl\":\"" + targetUrl + "\"}");
        app().sendBroadcast(push);
        // Idling lets the receiver post its notification before the list is read.
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : shown) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                // The notification's PendingIntent is unwrapped to its saved intent and delivered
                // to the running home through the controller's newIntent. Callers then read that
                // home's next started activity.
                return homeController.newIntent(shadowOf(n.contentIntent).getSavedIntent()).get();
            }
        }
        // Reaching this line means no posted notification has the title; the count tells apart
        // "nothing posted" from "wrong title".
        throw new AssertionError("no notification " + title + " in " + shown.size());
    }

    /** Taps the view and waits for a new upgrade dialog to show (with no view: for any upgrade dialog). */
    private static YGDialog upgradeDialogAfter(View tap) {
        // Dialogs already shown before the tap are excluded, so an earlier upgrade dialog can't
        // satisfy the wait. With no tap the list stays empty and any showing YGDialog counts. If
        // several new ones show, the last in list order is returned.
        List<Dialog> before = new ArrayList<>();
        if (tap != null) {
            before.addAll(ShadowDialog.getShownDialogs());
            click(tap);
        }
        YGDialog[] shown = {null};
        waitFor("the upgrade dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!before.contains(d) && d instanceof YGDialog && d.isShowing()) {
                    shown[0] = (YGDialog) d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static void press(YGDialog dialog, int button) {
        // Idle after the click so that posted work, such as an activity start or a dismissal, runs
        // before the caller asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void wifi() {
        // Robolectric's connectivity service reports a connected Wi-Fi network from here on.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The server releases a new version (its seed holds the app's own 1.1.0). */
    private void publishVersion(String name, int type) throws Exception {
        // The server's store.seed.version object is changed in place, so the next version check
        // returns the new name and type.
        Object version = field(field(field(server, "store"), "seed"), "version");
        set(version, "versionName", name);
        set(version, "type", type);
    }

    private Object serverUser(String phone) throws Exception {
        // Linear scan of the store's user values; a user whose phone field is null never matches.
        for (Object u : ((Map<?, ?>) field(field(server, "store"), "users")).values()) {
            if (phone.equals(field(u, "phone"))) {
                return u;
            }
        }
        throw new AssertionError("no server user " + phone);
    }

    /** A field of the object (or a static one of the class). */
    private static Object field(Object o, String name) {
        try {
            // For a Class the static field is read with a null receiver. Otherwise only fields
            // declared on the runtime class itself are found, so an inherited field raises
            // AssertionError.
            Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Unlike field, there is no Class case, and reflection errors propagate as checked
        // exceptions.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
