/*
 * Robolectric tests of the me tab and the pages it leads to, run against the test server at
 * server.getBaseUrl(). Each test launches to home, usually logs in with a test phone and password,
 * clicks views, and then asserts on screen text or on the intent the shadow recorded as the next
 * start. startNext hands back the started activity of the named class. Replies arrive
 * asynchronously, so helpers poll the main looper with waitFor until rows, flags or texts appear.
 * Intents started for a result are taken from the shadow and answered with receiveResult. Every
 * assertStarted or getNextStartedActivity pops one recorded intent, so the order of clicks and
 * assertions must match.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.StorageManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.ui.ImageBrowserActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;
import com.gallezo.youguo.ui.details.PostDetailsActivity;
import com.gallezo.youguo.ui.group.GroupDetailsActivity;
import com.gallezo.youguo.ui.home.BBSTabHomeFragment;
import com.gallezo.youguo.ui.home.UserTabHomeFragment;
import com.gallezo.youguo.ui.login.LoginActivity;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.ui.question.BBSQuestionDetailsActivity;
import com.gallezo.youguo.ui.send.BBSSendThreadActivity;
import com.gallezo.youguo.ui.setting.AboutActivity;
import com.gallezo.youguo.ui.setting.SettingActivity;
import com.gallezo.youguo.ui.topic.TopicDetailsActivity;
import com.gallezo.youguo.ui.user.UserAttentionListActivity;
import com.gallezo.youguo.ui.user.UserCenterActivity;
import com.gallezo.youguo.ui.user.UserDetailsSettingsActivity;
import com.gallezo.youguo.ui.webview.WebViewActivity;
import com.gallezo.youguo.util.Md5Utils;
import com.gallezo.youguo.util.PageNavigator;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab, the user centre, follow lists, profile editing, messages, settings, feedback, the image browser. */
public class MeTest extends AppTestBase {

    private static void assertStarted(Context from, Class<?> expected) {
        // Robolectric keeps separate queues of started intents for each Activity and for the
        // Application, so the shadow is chosen by the context's type. Any other Context fails the
        // cast with ClassCastException.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        // Full class names are compared, so a same-named class in another package does not pass.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The me tab, shown. */
    private static View meTab(YGHomeActivity home) {
        home.findViewById(R.id.radio_button_user).performClick();
        // Runs the looper work queued by the click, so the tab's fragment exists and has a view
        // before it is looked up.
        idle();
        return fragment(home, UserTabHomeFragment.class).getView();
    }

    /** The position of the first row of a list whose texts contain the given text, once there is one. */
    private static int rowWith(View root, int recyclerId, String text) {
        RecyclerView rv = root.findViewById(recyclerId);
        // A one-element array lets the polled lambda record the position, because a captured local
        // must be effectively final.
        int[] found = {-1};
        waitFor("a row with " + text, () -> {
            // Each poll rescans from row 0 and stops at the first match, so the earliest matching
            // row wins. The list must already have an adapter, or the poll throws
            // NullPointerException.
            for (int i = 0; i < rv.getAdapter().getItemCount() && found[0] < 0; i++) {
                if (texts(row(root, recyclerId, i)).contains(text)) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    private static void tapRowWith(View root, int recyclerId, String text) {
        tapRow(root, recyclerId, rowWith(root, recyclerId, text));
    }

    private static void selectTab(TabLayout tabs, int index) {
        // getTabAt returns null for an index past the last tab, which ends here in
        // NullPointerException. idle lets the selected page and its list settle before rows are
        // read.
        tabs.getTabAt(index).select();
        idle();
    }

    /** Waits for a request made with the app's RequestManager. */
    private static void await(String what, java.util.function.Consumer<RequestManager.RequestCallback> request) {
        boolean[] done = {false};
        // Only onCompleted releases the wait. The other callbacks do nothing, so the wait ignores
        // success or failure, and the test's later assertions are what catch a wrong outcome.
        request.accept(new RequestManager.RequestCallback() {
            public void onCompleted() { done[0] = true; }
            public void onError(int code, String msg, Object extra) { }
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) { }
            public void onFailure(int what, int requestCode, String msg, Object extra) { }
            public void onStart() { }
        });
        waitFor(what, () -> done[0]);
    }

    /** Logged out the header leads to login; logged in it shows USER_INFO's name and counters, and its taps open the pages. */
    @Test
    public void meTabShowsTheUserAndOpensItsPages() {
        YGHomeActivity home = launchToHome();
        View me = meTab(home);
        // A logged-out header shows the login label instead of a name.
        assertEquals("立即登录", ((TextView) me.findViewById(R.id.tvUserTabHomeLoginUserName)).getText().toString());
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        // While logged out, even a counter tap goes to login rather than to the follow list.
        assertStarted(home, LoginActivity.class);

        loginWithPassword("13800000001", "pass1234");
        // The user info comes back asynchronously after login, so the name is polled before the
        // counters are read.
        waitFor("the user's name", () -> texts(me).contains("老王爱数码"));
        assertEquals("4", ((TextView) me.findViewById(R.id.tvUserTabHomePublishCount)).getText().toString());
        assertEquals("3", ((TextView) me.findViewById(R.id.tvUserTabHomeAttentionCount)).getText().toString());

        click(me.findViewById(R.id.llUserTabHomeLogin));
        Intent centre = shadowOf(home).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        // Without a uid extra, the centre opens for the logged-in user.
        assertFalse("my own centre", centre.hasExtra(UserCenterActivity.EXTRA_USER_UID));
        click(me.findViewById(R.id.llUserTabHomePublishCount));
        assertStarted(home, UserCenterActivity.class);
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        assertStarted(home, UserAttentionListActivity.class);
        click(me.findViewById(R.id.rlUserTabHomeMessage));
        assertStarted(home, MessageHomeActivity.class);
        tapRow(me, R.id.rvUserTabHomeMenu, 1);
        assertStarted(home, SettingActivity.class);
        tapRow(me, R.id.rvUserTabHomeMenu, 0);
        // The feedback screen is started from the application context, so its intent sits in the
        // Application's queue and not the home activity's. Menu row 0 is feedback and row 1 is
        // settings.
        assertStarted(home.getApplication(), FeedbackActivity.class);
    }

    /** My centre (edit button) with my threads, replies (to the post or the quoted thread) and questions; another user's centre. */
    @Test
    public void userCentreShowsThreadsRepliesAndQuestions() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        View me = meTab(home);
        waitFor("the user's name", () -> texts(me).contains("老王爱数码"));
        click(me.findViewById(R.id.llUserTabHomeLogin));
        UserCenterActivity centre = startNext(home, UserCenterActivity.class);
        waitForText(centre, "老王爱数码");
        assertTrue(screen(centre).contains("我的主页"));
        // The edit button is shown only on the user's own centre. The other user's centre below
        // expects GONE.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvUserCenterEdit).getVisibility());
        View root = centre.getWindow().getDecorView();
        tapRowWith(root, R.id.rvUserCenterPublishTab, "拍照效果太好了");
        assertStarted(centre, CommonDetailActivity.class);

        TabLayout tabs = centre.findViewById(R.id.tabLayoutUserCenter);
        selectTab(tabs, 1);
        // A reply row also carries the line it quoted, checked next through the row's texts.
        View reply = row(root, R.id.rvUserCenterPostTab, rowWith(root, R.id.rvUserCenterPostTab, "最新款，回头详细说。"));
        assertTrue(texts(reply).contains("小李: 羡慕，什么型号？"));
        tapRowWith(root, R.id.rvUserCenterPostTab, "最新款，回头详细说。");
        assertStarted(centre, PostDetailsActivity.class);
        // Within the same row, a tap on the quote opens the quoted thread's detail, while a tap on
        // the row opened the post's details.
        click(reply.findViewById(R.id.tvPostThreadItemQuoteContent));
        assertStarted(centre, CommonDetailActivity.class);

        selectTab(tabs, 2);
        tapRowWith(root, R.id.rvUserCenterQuestionTab, "北京周边哪里好玩？");
        assertStarted(centre, BBSQuestionDetailsActivity.class);

        // another user's centre, from an author on the feed
        View feed = home.getWindow().getDecorView();
        // The avatar on the feed row of another user's thread opens that author's centre.
        click(row(feed, R.id.rvBRHomeThreadList, rowWith(feed, R.id.rvBRHomeThreadList, "今天有效")).findViewById(R.id.imvBBSThreadItemUserFaceIcon));
        UserCenterActivity other = startNext(home, UserCenterActivity.class);
        waitForText(other, "小李");
        assertTrue(screen(other).contains("TA的主页"));
        assertEquals(View.GONE, other.findViewById(R.id.tvUserCenterEdit).getVisibility());
        // The other user's own thread must appear in the publish list, which shows the list loaded
        // for that uid.
        rowWith(other.getWindow().getDecorView(), R.id.rvUserCenterPublishTab, "今天有效");
        // my own info refreshed meanwhile, as the me tab does, leaves his centre his
        await("my info", cb -> new RequestManager().requestUserInfo("", cb));
        // idle lets any UI work posted by the reply run before the name is compared.
        idle();
        assertEquals("小李", ((TextView) other.findViewById(R.id.tvUserCenterUserName)).getText().toString());
    }

    /** The follow lists from the me tab: groups, questions and topics, each opening its details; the tab chosen by type. */
    @Test
    public void followListsOpenTheirDetails() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        // Following a question on the server first gives the question tab at least one row to tap.
        await("the question followed", cb -> new RequestManager().requestBBSFollow(true, FollowRequest.FollowType.QUESTION, "50001", cb));
        View me = meTab(home);
        waitFor("the counters", () -> texts(me).contains("老王爱数码"));
        click(me.findViewById(R.id.llUserTabHomeAttentionCount));
        UserAttentionListActivity follows = startNext(home, UserAttentionListActivity.class);
        View root = follows.getWindow().getDecorView();
        // The return value is unused here; the call only waits until the group list has loaded.
        rowWith(root, R.id.rvUserAttentionGroupTab, "美食家");
        tapRowWith(root, R.id.rvUserAttentionGroupTab, "手机圈");
        assertStarted(follows, GroupDetailsActivity.class);
        TabLayout tabs = follows.findViewById(R.id.tabLayoutUserAttention);
        selectTab(tabs, 1);
        tapRowWith(root, R.id.rvUserAttentionQuestionTab, "新款手机值得买吗？");
        assertStarted(follows, BBSQuestionDetailsActivity.class);
        selectTab(tabs, 2);
        tapRowWith(root, R.id.rvUserAttentionTopicTab, "# 晒晒我的新手机 #");
        assertStarted(follows, TopicDetailsActivity.class);

        PageNavigator.openUserAttentionPage(home, "2");
        UserAttentionListActivity topics = startNext(home, UserAttentionListActivity.class);
        // Passing "2" opens the third page: the pager's current item is index 2, the topic tab.
        assertEquals(2, ((ViewPager) topics.findViewById(R.id.vpUserAttention)).getCurrentItem());
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown yet. Otherwise it reads the text through the
        // toast view's message id.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The intent the activity started for a result, once it has, skipping earlier starts. */
    private static Intent startedForResult(Activity from, String what, java.util.function.Predicate<Intent> match) {
        waitFor(what, () -> {
            ShadowActivity.IntentForResult next;
            // Non-matching intents at the head of the queue are popped and lost, so earlier
            // unrelated starts do not block the search. The loop stops with the first match still
            // at the head.
            while ((next = shadowOf(from).peekNextStartedActivityForResult()) != null && !match.test(next.intent)) {
                shadowOf(from).getNextStartedActivityForResult();
            }
            return next != null;
        });
        // Pops the intent that the last successful poll left at the head of the queue.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** A real photo in the app's files dir. */
    /** Taps the avatar with storage granted, hands back the picked photo as the picker does, and returns the crop asked for. */
    private static Intent pickAvatar(Activity edit, File picked) {
        // The permissions are granted before the tap, so the portrait click can go straight to the
        // picker.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit.findViewById(R.id.imvUserDetailsSettingsPortrait));
        Intent pick = startedForResult(edit, "the picker", i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(MatisseActivity.class.getName()));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // The selection is sent back as Matisse returns it, as a string list of file paths under
        // EXTRA_RESULT_SELECTION_PATH.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // The crop request is matched by its action alone, since it names no component.
        return startedForResult(edit, "the crop", i -> "com.android.camera.action.CROP".equals(i.getAction()));
    }

    private static File photo(Context context, String name) throws Exception {
        // The same name overwrites an existing file. Each call writes a 120 by 90 bitmap as JPEG
        // at quality 90.
        File photo = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** From my centre's edit button: an avatar picked, cropped square and uploaded, a new name (an empty one refused), a gender; saved, and the user info refreshed. */
    @Test
    public void editProfileSavesAvatarNameAndGender() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        View me = meTab(home);
        waitFor("the user's name", () -> texts(me).contains("老王爱数码"));
        click(me.findViewById(R.id.llUserTabHomeLogin));
        UserCenterActivity centre = startNext(home, UserCenterActivity.class);
        waitForText(centre, "老王爱数码");
        click(centre.findViewById(R.id.tvUserCenterEdit));
        UserDetailsSettingsActivity edit = startNext(centre, UserDetailsSettingsActivity.class);
        waitForText(edit, "老王爱数码");

        File picked = photo(edit, "me.jpg");
        Intent crop = pickAvatar(edit, picked);
        // The crop receives the picked photo as a content URI and is asked for a 1:1 aspect ratio.
        assertEquals("content", crop.getData().getScheme());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        // the crop app writes its square into the output it was given, with the grant it was given
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output URI is also carried in the ClipData, together with the write-grant flag
        // checked next, which is what lets the receiving app write to it.
        assertEquals(output, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The original bytes are kept, to show that writing the crop output leaves the picked file
        // untouched.
        byte[] original = Files.readAllBytes(picked.toPath());
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            // The crop app's role is played here: a 60 by 60 square is written into the output
            // URI.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertArrayEquals("the picked photo is kept", original, Files.readAllBytes(picked.toPath()));
        // The result intent is empty, so the activity can find the cropped image only through the
        // output URI it supplied.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        click(edit.findViewById(R.id.llUserDetailsSettingsName));
        // The name editor is a PopupWindow and not a dialog, so it is taken from the application
        // shadow.
        PopupWindow nameDialog = shadowOf(edit.getApplication()).getLatestPopupWindow();
        View name = nameDialog.getContentView();
        click(name.findViewById(R.id.tvConfirm));
        assertEquals("用户名不能为空", toast());
        // A refused name keeps the popup open with the error toast.
        assertTrue(nameDialog.isShowing());
        ((EditText) name.findViewById(R.id.etUserName)).setText("老王 2");
        click(name.findViewById(R.id.tvConfirm));
        // A name containing a space is refused with a different toast.
        assertEquals("只能输入中英文和数字哦~", toast());
        ((EditText) name.findViewById(R.id.etUserName)).setText("老王二号");
        click(name.findViewById(R.id.tvConfirm));
        // An accepted name closes the popup.
        assertFalse(nameDialog.isShowing());

        click(edit.findViewById(R.id.llUserDetailsSettingsSex));
        ListView genders = ShadowDialog.getLatestDialog().findViewById(R.id.listItems);
        // Row 1 of the gender list is chosen, and after the refresh the stored gender is "0".
        // Position 1 on screen therefore maps to server value "0".
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        idle();
        assertTrue(screen(edit).contains("老王二号") && screen(edit).contains("女"));

        click(edit.findViewById(R.id.tvUserDetailsSettingsSave));
        // Finishing is the sign that the save call succeeded.
        waitFor("saved", edit::isFinishing);
        assertEquals("保存成功", toast());
        // The local user record updates only after the info is fetched again, so it is polled.
        waitFor("the refreshed user info", () -> "老王二号".equals(LoginUserDbUtils.getInstance().getUserName()));
        UserInfoEntity mine = LoginUserDbUtils.getInstance().getUserInfo();
        assertEquals("0", mine.getUserGender());
        // The avatar was uploaded: its URL is now under the server's /files/ path.
        assertTrue(mine.getUserPortrait(), mine.getUserPortrait().startsWith(server.getBaseUrl() + "/files/"));
        // Opens a real connection to the saved URL and checks that it serves an image content
        // type.
        assertTrue(new URL(mine.getUserPortrait()).openConnection().getContentType().startsWith("image/"));
        waitForText(centre, "老王二号");
        // Both the already-open centre and the me tab show the new name without being reopened.
        waitFor("the me tab refreshed", () -> texts(me).contains("老王二号"));
    }

    /** 老王 likes 小李's sale; 小李's messages show the counts, the like and the system notices, paged; a tap opens the target. */
    @Test
    public void messagesListInteractiveAndSystemAndOpenTargets() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        // The first account likes thread 60003, which belongs to the second account, producing an
        // interactive message for the second account.
        await("the like", cb -> new RequestManager().requestBBSLike(true, LikeRequest.LikeableType.THREAD, "60003", cb));
        loginWithPassword("13800000002", "pass1234");
        // The switch of account is asynchronous, so the stored user id is polled before the
        // messages page is opened.
        waitFor("小李 logged in", () -> "10002".equals(LoginUserDbUtils.getInstance().getUserId()));
        View me = meTab(home);
        click(me.findViewById(R.id.rlUserTabHomeMessage));
        MessageHomeActivity messages = startNext(home, MessageHomeActivity.class);
        View root = messages.getWindow().getDecorView();
        TextView systemBadge = messages.findViewById(R.id.tvMessageHomeSystemNotifyCount);
        waitFor("the system count", () -> systemBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", systemBadge.getText().toString());
        // Here the interactive badge is INVISIBLE, not GONE, while the system badge shows 2.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.tvMessageHomeInteractiveNotifyCount).getVisibility());

        // The like row is found by the liker's name.
        int like = rowWith(root, R.id.rvMessageHomeInteractiveList, "老王爱数码");
        assertTrue(texts(row(root, R.id.rvMessageHomeInteractiveList, like)).contains("赞了你的帖子"));
        tapRow(root, R.id.rvMessageHomeInteractiveList, like);
        WebViewActivity web = startNext(messages, WebViewActivity.class);
        // Tapping the like opens the web page of the liked thread, built from the server base URL
        // and the thread id.
        assertEquals(server.getBaseUrl() + "/share/thread/60003", web.getIntent().getStringExtra(WebViewActivity.EXTRA_WEBVIEW_URL));

        click(messages.findViewById(R.id.rlMessageHomeSystem));
        // Opening the system tab hides its badge at once, without waiting for the server.
        assertEquals(View.INVISIBLE, systemBadge.getVisibility());
        // The wait for a second notice shows that both system messages loaded.
        rowWith(root, R.id.rvMessageHomeSystemList, "社区公约更新");
        tapRowWith(root, R.id.rvMessageHomeSystemList, "欢迎加入有果");
        assertEquals(server.getBaseUrl() + "/share/thread/60001",
                shadowOf(messages).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_WEBVIEW_URL));
        // the next page is empty: the list keeps its rows and ends with the footer
        RecyclerView system = messages.findViewById(R.id.rvMessageHomeSystemList);
        ((SmartRefreshLayout) messages.findViewById(R.id.smartRefreshMessageSystemHome)).autoLoadMore();
        // The footer shows that loading is over. The list still holds its 2 rows, since the empty
        // page added none.
        waitFor("the footer", () -> ((BaseQuickAdapter<?, ?>) system.getAdapter()).getFooterLayoutCount() > 0);
        assertEquals(2, ((BaseQuickAdapter<?, ?>) system.getAdapter()).getData().size());
    }

    private static SettingActivity openSettings(YGHomeActivity home) {
        // Each call taps menu row 1 and starts a new SettingActivity. Earlier ones stay open.
        tapRow(meTab(home), R.id.rvUserTabHomeMenu, 1);
        return startNext(home, SettingActivity.class);
    }

    /** The push switch (loaded, submitted, kept by the server), clearing the cache, about and its update check, the agreements, the logout entry. */
    @Test
    public void settingsPushCacheAboutAgreements() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        SettingActivity settings = openSettings(home);
        View push = settings.findViewById(R.id.switchButtonSettingPush);
        // isSelected is the switch's on state. The server reports push on, so this waits for that
        // reply.
        waitFor("the server's push setting", push::isSelected);
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.tvSettingLogOut)).getText().toString());
        click(push);
        waitFor("the push switch off", () -> !push.isSelected());
        // A fresh settings page reads the value from the server again, which proves the off state
        // was stored there and not only on screen.
        View pushAgain = openSettings(home).findViewById(R.id.switchButtonSettingPush);
        waitFor("the server's push setting", () -> !pushAgain.isSelected());

        click(settings.findViewById(R.id.llSettingClearCache));
        // On this dialog the negative button is the one that clears the cache.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Advances the main looper clock by 600 ms, so work posted with a delay up to that runs
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("已清除缓存", toast());

        click(settings.findViewById(R.id.llSettingAbout));
        AboutActivity about = startNext(settings, AboutActivity.class);
        assertTrue(screen(about).contains("1.1.0"));
        TextView latest = about.findViewById(R.id.tvAboutVerisonNewest);
        waitFor("the latest version", () -> "1.1.0".equals(latest.getText().toString()));
        // The latest version equals the installed one, so the update hint stays invisible.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tvAboutVerisonTipUpdate).getVisibility());
        click(about.findViewById(R.id.llAboutVerisonNewest));
        waitFor("the update check's answer", () -> "已经是最新版本了".equals(toast()));

        // The clicks go back to the settings activity, which is still live and records its own
        // next starts.
        click(settings.findViewById(R.id.llSettingExplain));
        WebViewActivity agreement = startNext(settings, WebViewActivity.class);
        assertEquals("https://h5.app.example/flow/user_agreement", agreement.getIntent().getStringExtra(WebViewActivity.EXTRA_WEBVIEW_URL));
        assertTrue(screen(agreement).contains("用户协议"));
        click(settings.findViewById(R.id.llSettingPrivacy));
        assertTrue(screen(startNext(settings, WebViewActivity.class)).contains("隐私协议"));
    }

    /** The menu's feedback entry needs a login, then opens the feedback SDK's screen, which keeps what is sent with the user's details. */
    @Test
    public void feedbackCarriesTheUsersDetails() throws Exception {
        YGHomeActivity home = launchToHome();
        View me = meTab(home);
        tapRow(me, R.id.rvUserTabHomeMenu, 0);
        // Logged out, the feedback entry goes to login first.
        assertStarted(home, LoginActivity.class);
        loginWithPassword("13800000001", "pass1234");
        tapRow(me, R.id.rvUserTabHomeMenu, 0);
        Intent intent = shadowOf(home.getApplication()).getNextStartedActivity();
        // The recorded intent is built into the feedback activity by hand, so its screen can be
        // driven.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View root = feedback.getWindow().getDecorView();
        // find returns the first EditText and the first Button in a depth-first walk of the tree.
        EditText input = (EditText) find(root, EditText.class);
        input.setText("希望增加夜间模式");
        click(find(root, Button.class));
        assertTrue(screen(feedback).contains("希望增加夜间模式"));
        // The sent items are stored as a JSON array under the history key; item 0 is the one just
        // sent. Its ext object carries the user's details.
        JSONObject ext = new JSONArray(feedback.getSharedPreferences("feedback_stand_in", Context.MODE_PRIVATE)
                .getString("history", "[]")).getJSONObject(0).getJSONObject("ext");
        // The id and phone match the first account, which logged in just before.
        assertEquals("10001", ext.getString("userId"));
        assertEquals("13800000001", ext.getString("phone"));
        assertTrue(ext.has("udid") && ext.has("channel"));
    }

    private static View find(View view, Class<?> type) {
        // The search is pre-order: a matching view is returned before its children are searched.
        // The result is null when nothing matches, and callers here use it without a check.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On the send screen two picked photos open in the image browser; a swipe, saving one after the storage permission; removing one. */
    @Test
    public void imageBrowserSwipesSavesAndPickedImagesCanBeRemoved() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        click(fragment(home, BBSTabHomeFragment.class).getView().findViewById(R.id.imvBBSTabHomeSendButton));
        // The send button opens a chooser dialog; the post option leads to the send screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_post));
        BBSSendThreadActivity send = startNext(home, BBSSendThreadActivity.class);
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View decor = send.getWindow().getDecorView();
        // At first row 0 is the add cell, the only row in the grid.
        click(row(decor, R.id.rvAddImageList, 0).findViewById(R.id.llAddImageRoot));
        Intent pick = startedForResult(send, "the picker", i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(MatisseActivity.class.getName()));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(send, "a.jpg").getAbsolutePath());
        paths.add(photo(send, "b.jpg").getAbsolutePath());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        RecyclerView grid = send.findViewById(R.id.rvAddImageList);
        // Two picked images plus the trailing add cell make 3 items.
        waitFor("two images and the add cell", () -> grid.getAdapter().getItemCount() == 3);

        // After the pick, row 0 holds the first picked image.
        click(row(decor, R.id.rvAddImageList, 0).findViewById(R.id.imvAddImageUploadImage));
        ImageBrowserActivity browser = startNext(send, ImageBrowserActivity.class);
        TextView count = browser.findViewById(R.id.tvImageBrowserCount);
        // The counter reads position over total, 1-based: the first of 2 images gives "1/2".
        assertEquals("1/2", count.getText().toString());
        ((ViewPager) browser.findViewById(R.id.activity_imagebrowser_viewPager)).setCurrentItem(1);
        idle();
        assertEquals("2/2", count.getText().toString());
        // The image list is read from the same serializable extra the browser was opened with,
        // keyed by the entity's canonical class name.
        String second = ((ImageBrowserEntity) browser.getIntent().getSerializableExtra(ImageBrowserEntity.class.getCanonicalName()))
                .getImageList().get(1).getImgUrlDisplay();
        // The image must be cached before the download tap, so the wait holds until getCachedImage
        // finds it.
        waitFor("the second image shown", () -> browser.getCachedImage(second) != null);
        click(browser.findViewById(R.id.ivImageBrowserDown));
        // The saved file's name is the MD5 of the displayed image URL plus ".jpg", inside the DCIM
        // image folder.
        File saved = StorageManager.getInstance().getDcimImageFile(Md5Utils.getStringMd5(second) + ".jpg");
        waitFor("the image saved to the pictures folder", saved::exists);

        click(row(decor, R.id.rvAddImageList, 0).findViewById(R.id.imvAddImageDelete));
        // Deleting one image leaves one image and the add cell, so 2 items.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** Runs the main looper for a while, letting replies in, when nothing on screen is to change. */
    private static void settle() {
        // The deadline is 1500 ms of wall-clock time, polled through waitFor so the looper keeps
        // running meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** Logged out, the me screens lead to login and send nothing; once logged in, the settings page follows. */
    @Test
    public void loggedOutTheMeScreensLeadToLogin() {
        YGHomeActivity home = launchToHome();
        View me = meTab(home);
        click(me.findViewById(R.id.rlUserTabHomeMessage));
        assertStarted(home, LoginActivity.class);
        click(me.findViewById(R.id.llUserTabHomePublishCount));
        assertStarted(home, LoginActivity.class);
        SettingActivity settings = openSettings(home);
        View push = settings.findViewById(R.id.switchButtonSettingPush);
        TextView logout = settings.findViewById(R.id.tvSettingLogOut);
        // While logged out, the push switch starts in the selected state.
        assertTrue(push.isSelected());
        click(push);
        assertStarted(settings, LoginActivity.class);
        // A logged-out tap leads to login and leaves the switch as it was.
        assertTrue(push.isSelected());
        assertEquals("立即登录", logout.getText().toString());
        click(logout);
        assertStarted(settings, LoginActivity.class);

        loginWithPassword("13800000002", "pass1234");
        // The label on the already-open settings page changes once the login completes.
        waitFor("the logout entry", () -> "退出登录".equals(logout.getText().toString()));
    }

    /** A picked photo whose crop is given up is not sent: saving keeps the old avatar. */
    @Test
    public void cancelledCropKeepsTheAvatar() throws Exception {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        PageNavigator.openUserDetailsSettingsPage(home);
        UserDetailsSettingsActivity edit = startNext(home, UserDetailsSettingsActivity.class);
        waitForText(edit, "老王爱数码");
        Intent crop = pickAvatar(edit, photo(edit, "me.jpg"));
        // A cancelled crop returns no data, so nothing is uploaded.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);

        click(edit.findViewById(R.id.tvUserDetailsSettingsSave));
        waitFor("saved", edit::isFinishing);
        // The user info is fetched again from the server, so the assertion reads the server's
        // value and not a stale local copy.
        await("my info", cb -> new RequestManager().requestUserInfo("", cb));
        String portrait = LoginUserDbUtils.getInstance().getUserInfo().getUserPortrait();
        assertTrue(portrait, portrait.endsWith("/img/avatar-wang.png"));
    }

    /** A name the server refuses keeps the page open and the user unchanged; an unknown user's centre shows no one. */
    @Test
    public void refusedEditsAndUnknownUsers() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        PageNavigator.openUserDetailsSettingsPage(home);
        UserDetailsSettingsActivity edit = startNext(home, UserDetailsSettingsActivity.class);
        waitForText(edit, "老王爱数码");
        click(edit.findViewById(R.id.llUserDetailsSettingsName));
        View name = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) name.findViewById(R.id.etUserName)).setText("小李");
        click(name.findViewById(R.id.tvConfirm));
        click(edit.findViewById(R.id.tvUserDetailsSettingsSave));
        // Nothing on screen is expected to change, so a fixed wait gives the refusal time to
        // arrive.
        settle();
        assertFalse(edit.isFinishing());
        assertEquals("老王爱数码", LoginUserDbUtils.getInstance().getUserName());

        // The uid 99999 matches no user. The empty second argument is passed as it stands.
        PageNavigator.openUserCenterPage(home, "99999", "");
        UserCenterActivity nobody = startNext(home, UserCenterActivity.class);
        TextView userName = nobody.findViewById(R.id.tvUserCenterUserName);
        // With no user found, the name falls back to the "--" placeholder, and the edit button
        // stays hidden.
        waitFor("the placeholder name", () -> "--".equals(userName.getText().toString()));
        assertEquals(View.GONE, nobody.findViewById(R.id.tvUserCenterEdit).getVisibility());
    }

    /** With notifications off, the messages page reminds once, then not again within 7 days, then again after. */
    @Test
    public void notificationReminderShowsOnceAWeek() {
        YGHomeActivity home = launchToHome();
        loginWithPassword("13800000001", "pass1234");
        shadowOf(home.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Holds the reminder bar's visibility from each of the three openings of the messages
        // page.
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                // Before the third opening, the stored reminder time is moved back 8 days, or 8 ×
                // 24 × 3600 × 1000 = 691,200,000 ms. This puts it past the 7-day window, so the
                // reminder shows again.
                ConfigManager.getInstance().putString("key_message_home_notify_remind",
                        (System.currentTimeMillis() - 8L * 24 * 3600 * 1000) + "_1");
            }
            PageNavigator.openMessageHomePage(home, 0);
            // Each pass starts a new MessageHomeActivity and records its reminder visibility at
            // once.
            shown[i] = startNext(home, MessageHomeActivity.class).findViewById(R.id.llMessageHomeNotifyRemind).getVisibility();
        }
        assertEquals(View.VISIBLE, shown[0]);
        assertEquals(View.GONE, shown[1]);
        assertEquals(View.VISIBLE, shown[2]);
    }
}
