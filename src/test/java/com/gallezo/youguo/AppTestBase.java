package com.gallezo.youguo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.login.LoginAccountAcvtivity;
import com.gallezo.youguo.widget.CreatePostDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs the app as Android joins it, from LauncherActivity on, against the server replacement in stubs/server,
 * which each test starts on a free port of this machine; the API host setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    /**
     * Robolectric gives each test a fresh Application but keeps one class loader, so the app's singletons would
     * carry the last test's context, database and screens into the next: each test drops them at its end,
     * as the end of a process would.
     */
    private static final String[][] STATICS = {
            {"YGApplication", "instance"}, {"YGJPushMessageReceiver", "instance", "listener"},
            {"config.ConfigManager", "instance"}, {"cache.user.LoginUserDbUtils", "instance", "loginUser"},
            {"manager.DbManager", "instance", "db"}, {"manager.UserCacheDbManager", "instance"},
            {"manager.PushManager", "instance"}, {"manager.ThirdPartManager", "instance"},
            {"manager.DeviceManager", "instance"}, {"manager.StorageManager", "instance"},
            {"manager.NotificationHelper", "instance"}, {"manager.ActivityStackManager", "instance"},
            {"manager.HardWareInfoManager", "instance", "cachedInfo"}, {"manager.AnalyticsManager", "instance"},
            {"manager.PermissionManager", "instance"}, {"manager.GlobalResponseCodeInterceptManager", "instance"},
            {"manager.ShareManager", "instance"}, {"util.LoadingDialogManager", "instance", "activityRef"},
            {"util.CityDataUtils", "instance"}, {"util.ToastUtils", "toast", "toastView", "messageView", "toastThread"},
            {"net.NetConstants", "userAgentCache", "headersCache"},
    };

    private static void resetAppState() throws Exception {
        for (String[] entry : STATICS) {
            Class<?> cls = Class.forName("com.gallezo.youguo." + entry[0]);
            for (int i = 1; i < entry.length; i++) {
                java.lang.reflect.Field field = cls.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        for (String[] entry : new String[][]{{"manager.ActivityStackManager", "activities"},
                {"cache.user.LoginUserDbUtils", "readThreadIds"}, {"api.ApiRequest", "tickets"}}) {
            java.lang.reflect.Field field = Class.forName("com.gallezo.youguo." + entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.Collection) {
                ((java.util.Collection<?>) value).clear();
            } else {
                ((java.util.Map<?, ?>) value).clear();
            }
        }
        // FileProvider caches its roots for the process; an earlier test's roots lie in that test's own folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostManager.API_HOST_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(HostManager.API_HOST_PROPERTY);
        server.stop();
        resetAppState();
    }

    /** Runs the main looper, letting network replies in, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertTrue("started " + intent.getComponent() + ", expected " + expected.getSimpleName(),
                intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first launch: the privacy dialog is accepted, and the launcher opens home. */
    protected static YGHomeActivity launchToHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        acceptPrivacy(launcher);
        return startNext(launcher, YGHomeActivity.class);
    }

    /** Accepts the first launch's privacy dialog with storage granted: the launcher opens home a second later. */
    protected static void acceptPrivacy(LauncherActivity launcher) {
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(privacy.findViewById(R.id.tvWebViewDialogConfirm));
        assertNull("home opens only after the permission request", shadowOf(launcher).peekNextStartedActivity());
        // the permission result may come in from the library's own thread; home follows it a second later
        waitFor("home a second after the permission result", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
    }

    /** Logs in through the account login screen, as a user would. */
    protected static void loginWithPassword(String phone, String password) {
        LoginAccountAcvtivity login = Robolectric.buildActivity(LoginAccountAcvtivity.class).setup().get();
        type(login, R.id.etLoginAccountMobile, phone);
        type(login, R.id.etLoginAccountPwd, password);
        click(login.findViewById(R.id.imgLoginAccountCheckbox));
        click(login.findViewById(R.id.tvLoginAccountLogin));
        waitFor("login", () -> com.gallezo.youguo.cache.user.LoginUserDbUtils.getInstance().isLoggedIn());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        assertNotNull("view to click", view);
        assertTrue("clicked view had no listener", view.performClick());
        idle();
    }

    /** The texts a user sees on a view tree. */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the view tree into target/screenshots/NAME.png. */
    protected static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (found[0] == null && type.isInstance(child) && child.getView() != null) found[0] = child;
                }
            }
            return found[0] != null;
        });
        return (F) found[0];
    }

    /** The view once the screen has it (a home tab's pages come with the channel list from the server). */
    protected static <T extends View> T view(Activity activity, int id) {
        waitFor("view " + activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** The row at position, laid out as the screen shows it. */
    protected static View row(View root, int recyclerId, int position) {
        RecyclerView rv = root.findViewById(recyclerId);
        waitFor("row " + position, () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tapRow(View root, int recyclerId, int position) {
        click(row(root, recyclerId, position));
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor("'" + text + "' on " + activity.getClass().getSimpleName(), () -> screen(activity).contains(text));
    }

    /** The popup a row's "more" icon opens, and a tap on one of its entries. */
    protected static void rowMenu(View row, int rowMoreId, int entryId) {
        click(row.findViewById(rowMoreId));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(entryId));
    }

    protected static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected static void waitForRows(View root, int recyclerId, int count) {
        RecyclerView rv = root.findViewById(recyclerId);
        waitFor(count + " rows", () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == count);
    }

    /** The publish entry: the create dialog's choice opens the send page with the topic or group passed. */
    protected static Intent publish(Activity from, int sendButtonId, int choiceId) {
        click(from.findViewById(sendButtonId));
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof CreatePostDialog);
        click(create.findViewById(choiceId));
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String rowText(View root, int recyclerId, int position) {
        return texts(row(root, recyclerId, position));
    }
}
