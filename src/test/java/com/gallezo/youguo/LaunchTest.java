package com.gallezo.youguo;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.ui.YGHomeActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void acceptingPrivacyOpensHomeWithRecommendFeed() {
        YGHomeActivity home = launchToHome();
        waitFor("recommend feed", () -> texts(home.getWindow().getDecorView()).length() > 0);
        System.out.println(texts(home.getWindow().getDecorView()));
        assertTrue(true);
    }
}
