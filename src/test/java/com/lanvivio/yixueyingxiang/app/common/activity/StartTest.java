package com.lanvivio.yixueyingxiang.app.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import org.junit.Test;

public class StartTest extends StandInAppTest {
    @Test
    public void welcomeLeadsToTheHomeScreenWithTheServersPosts() {
        // not the first run: the guide was seen for this version
        PreUtil.saveInt("version_code", 340000);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // WelcomeActivity moves on by itself, so wait until it has queued its next start;
        // nextScreen below reads that queued start.
        idleUntil("the home screen to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        HomeActivity home = nextScreen(HomeActivity.class);
        // the newest of the server's posts, and its two banners' page count
        idleUntil("the feed", () -> texts(home.getWindow().getDecorView()).contains("急性阑尾炎CT征象"));
        // Checked after the feed wait, so the banner pager has its pages by then.
        assertTrue(texts(home.getWindow().getDecorView()).contains("/2"));
    }
}
