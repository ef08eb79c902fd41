/*
 * Covers the settings screen reached from the home screen's user tab: clearing the cache, sending
 * feedback and logging out. openSettings is shared by both tests and expects a user already signed
 * in. Results are checked on the files themselves, on SoftApplication.calculateCacheSize, and in
 * the server store's suggestions and sessions.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class ConfigActivityTest extends StandInAppTest {

    private static ConfigActivity openSettings() {
        // Settings are reached as a user would reach them: user tab, then the settings row.
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_user).performClick();
        home.findViewById(R.id.fragment_user_setting).performClick();
        return nextScreen(ConfigActivity.class);
    }

    @Test
    public void settingsClearTheCacheAndSendFeedback() throws Exception {
        signIn();
        // setLength gives sizes without writing bytes. 3 MB + 1000 bytes of external cache plus 1
        // MB of internal cache is 4 MB + 1000 bytes, which the cache row shows as 4M.
        File cached = new File(app().getExternalCacheDir(), "cached.tmp");
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            file.setLength(3 * 1024 * 1024 + 1000);
        }
        File internal = new File(app().getCacheDir(), "internal.tmp");
        try (RandomAccessFile file = new RandomAccessFile(internal, "rw")) {
            file.setLength(1024 * 1024);
        }
        ConfigActivity config = openSettings();
        assertTrue(texts(config.findViewById(R.id.config_cache)).contains("4M"));
        // One tap empties both the external and the internal cache directory.
        config.findViewById(R.id.config_cache).performClick();
        assertTrue(texts(config.findViewById(R.id.config_cache)).contains("0M"));
        assertFalse(cached.exists());
        assertFalse(internal.exists());
        assertEquals(0, SoftApplication.calculateCacheSize());

        config.findViewById(R.id.config_feedback).performClick();
        FeedbackActivity feedback = nextScreen(FeedbackActivity.class);
        // sent empty: the screen says so and sends nothing
        feedback.findViewById(R.id.header_rightview).performClick();
        idleUntil("the warning", () -> texts(feedback.getWindow().getDecorView()).contains("反馈内容不能为空"));
        ((EditText) feedback.findViewById(R.id.feedback)).setText("病例图片加载有点慢");
        // a moment later (taps on the same button within a second are ignored)
        idle(1100);
        feedback.findViewById(R.id.header_rightview).performClick();
        idleUntil("the feedback to be sent", feedback::isFinishing);
        // Exactly one suggestion, so the empty send added nothing to the store.
        List<JsonObject> suggestions = server.store.all("suggestions");
        assertEquals(1, suggestions.size());
        assertEquals("病例图片加载有点慢", suggestions.get(0).get("content").getAsString());
        assertEquals(1, suggestions.get(0).get("user_id").getAsInt());
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerToo() {
        signIn();
        // Signing in must leave exactly one server session.
        assertEquals(1, server.store.sessions.size());
        ConfigActivity config = openSettings();
        config.findViewById(R.id.config_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认要退出登录吗？"));
        confirm.findViewById(R.id.custom_dialog_btn_confirm).performClick();
        // Signing out locally and closing the screen happen at once, while the server's session
        // removal is waited for.
        assertFalse(LoginUserProvider.isLogin());
        assertTrue(config.isFinishing());
        idleUntil("the server's logout", () -> server.store.sessions.isEmpty());
    }
}
