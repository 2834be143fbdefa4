package com.gallezo.youguo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.ui.YGHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the app as Android does, YGApplication and then
 * the manifest's launcher activity, against the server replacement; prints what each screen shows and saves a
 * screenshot of it under target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement at " + server.getBaseUrl());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("launcher", launcher, privacy == null ? null : privacy.getWindow().getDecorView());
        acceptPrivacy(launcher);
        YGHomeActivity home = startNext(launcher, YGHomeActivity.class);
        long until = System.currentTimeMillis() + 3000;
        waitFor("home", () -> System.currentTimeMillis() > until);
        show("home", home, null);
    }

    private static void show(String name, Activity activity, View dialog) throws Exception {
        View root = dialog != null ? dialog : activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") shows:\n" + texts(root)
                + "screenshot: " + screenshot(root, name).getAbsolutePath());
    }
}
