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
        idleUntil("the home screen to be started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        HomeActivity home = nextScreen(HomeActivity.class);
        idleUntil("the feed", () -> texts(home.getWindow().getDecorView()).contains("急性阑尾炎CT征象"));
        System.out.println(texts(home.getWindow().getDecorView()));
        assertTrue(texts(home.getWindow().getDecorView()).contains("右肺上叶磨玻璃结节"));
    }
}
