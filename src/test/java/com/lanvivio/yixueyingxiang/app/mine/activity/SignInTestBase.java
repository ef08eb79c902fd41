package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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

    private static View sLastTapped;
    private static long sLastTapTime;

    /** A tap; a second tap on the same view waits a second first, as the screens drop a faster one. */
    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == sLastTapped) {
            idle(Math.max(0, 1050 - (System.currentTimeMillis() - sLastTapTime)));
        }
        sLastTapped = view;
        sLastTapTime = System.currentTimeMillis();
        view.performClick();
        idle(20);
    }

    /** Waits until the screen shows the text (a snackbar, a tip, a row). */
    static void shows(Activity screen, String text) {
        idleUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                () -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** Waits until the screen shows the message in a snackbar, then until it goes, as a user reads it. */
    static void snack(Activity screen, String text) {
        shows(screen, text);
        idleUntil("\"" + text + "\" to go", () -> !texts(screen.getWindow().getDecorView()).contains(text));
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
