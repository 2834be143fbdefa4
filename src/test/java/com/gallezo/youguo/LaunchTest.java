/*
 * Runs the launcher under Robolectric. The first test accepts the privacy dialog, waits for the
 * home feed to fill from the server, then builds a second launcher and checks that it skips the
 * dialog and goes home. The second test refuses the dialog while a temporary SecurityManager
 * catches System.exit, and the finally block restores the previous manager whatever the assertions
 * do.
 */
package com.gallezo.youguo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.config.ConfigConstants;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.ui.LauncherActivity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.widget.WebViewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: the privacy dialog on the first launch, then home with its recommend feed from the server. */
public class LaunchTest extends AppTestBase {

    @Test
    public void acceptingPrivacyOpensHomeWithRecommendFeedFromServer() {
        YGHomeActivity home = launchToHome();
        // The default is false, so this passes only if accepting actually stored true.
        assertTrue(ConfigManager.getInstance().getBoolean(ConfigConstants.KEY_PRIVACY_AGREEMENT_DIALOG_SHOW, false));
        RecyclerView feed = view(home, R.id.rvBRHomeThreadList);
        // The adapter can still be null before the feed reply arrives, so both conditions are
        // polled together.
        waitFor("recommend feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        assertTrue(texts(feed).contains("欢迎来到有果"));

        // a later launch, with home still open, goes home at once, with no dialog
        ShadowDialog.reset();
        // The dialog registry was reset just above, so any latest dialog can only come from this
        // second launch.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        startNext(again, YGHomeActivity.class);
    }

    @Test
    public void refusingPrivacyStoresFalseFinishesAndEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        boolean[] exitCalled = {false};
        // checkPermission does nothing, so the manager refuses nothing else, including its own
        // replacement in finally. checkExit records the call and throws, so the exit never ends
        // the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitCalled[0] = true;
                throw new SecurityException("exit blocked in test");
            }
        });
        try {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            click(privacy.findViewById(R.id.tvWebViewDialogCancel));
            // The default is true here, so this fails unless refusing wrote false.
            assertFalse(ConfigManager.getInstance().getBoolean(ConfigConstants.KEY_PRIVACY_AGREEMENT_DIALOG_SHOW, true));
            assertTrue(launcher.isFinishing());
            assertTrue("restartApp ends the process", exitCalled[0]);
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
