package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.im.android.api.JMessageClient;

/** What the tests of signing in, registering, passwords and binding share. */
abstract class SignInTestBase extends StandInAppTest {
    @Before
    public void freshIm() {
        // a new start of the app: no IM session kept from another test
        JMessageClient.logout();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A tap (see tap), then a moment for the screen. */
    static void click(Activity screen, int id) {
        tap(screen.findViewById(id));
        idle(20);
    }

    /** Checks the message of the dialog on top and presses its confirm button. */
    static void confirm(String message) {
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.findViewById(R.id.custom_dialog_btn_confirm).performClick();
        idle(20);
    }

    /** Hands the result of a finished screen to the screen that started it for one. */
    static void returnResult(Activity opener, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(20);
    }

    /** The code in the last message that the server sent with the prefix ("SMS to <phone>", "Mail to <address>"). */
    static String sentCode(String prefix) {
        Pattern code = Pattern.compile("验证码是(\\d{6})");
        idleUntil("a message: " + prefix, () -> server.store.outbox().stream().anyMatch(m -> m.startsWith(prefix)));
        List<String> outbox = server.store.outbox();
        for (int i = outbox.size() - 1; ; i--) {
            Matcher m = code.matcher(outbox.get(i));
            if (outbox.get(i).startsWith(prefix) && m.find()) {
                return m.group(1);
            }
        }
    }

    /** What the Weibo sign-in gives for the seeded Weibo account of auth.json. */
    static Oauth2AccessToken weiboToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid("2046001");
        token.setToken("wb-token-2046001");
        token.setRefreshToken("wb-refresh");
        token.setExpiresTime(System.currentTimeMillis() + 86400000L);
        return token;
    }
}
