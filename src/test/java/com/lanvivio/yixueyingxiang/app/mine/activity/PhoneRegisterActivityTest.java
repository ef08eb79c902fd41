/*
 * Drives phone registration, reached from the login screen along with its agreement link, and its
 * refusals, against the server store. The first test registers a fourth user with an SMS code and
 * hands the result back to the login screen so that it closes. It then proves the account works by
 * signing in with it. The second test walks the form's checks in order. It then makes the Weibo
 * flow return a revoked token and expects the server's refusal, no saved login type and the screen
 * left open.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;

import java.io.IOException;

public class PhoneRegisterActivityTest extends SignInTestBase {
    @Test
    public void registersByPhoneWithTheTextedCodeAndIsSignedIn() throws IOException {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.register);
        PhoneRegisterActivity register = nextScreen(PhoneRegisterActivity.class);
        // the agreement, from the app's own assets
        TextView agreement = register.findViewById(R.id.agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // Calling the span's onClick directly acts like a tap on the link text, which opens the
        // browser screen on a bundled asset.
        WebView page = nextScreen(BrowserActivity.class).findViewById(R.id.webview);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws IOException if no such file is bundled, so the URL checked
        // above names a real page.
        app().getAssets().open("user_agreement.html").close();

        type(register, R.id.nick, "赵医生");
        type(register, R.id.phone, "13900000009");
        click(register, R.id.get_verification);
        snack(register, "验证码发送成功");
        type(register, R.id.verification_code, sentCode("SMS to 13900000009"));
        type(register, R.id.set_password, "zhao2024");
        click(register, R.id.register);
        // Registration ends only after the server answers, so the test waits for the screen to
        // close.
        idleUntil("the registration", register::isFinishing);
        returnResult(login, register);
        assertTrue(login.isFinishing());

        // Three users are seeded, as the other test asserts, so the new account gets id 4.
        JsonObject user = server.store.find("users", 4);
        assertEquals("赵医生", user.get("user_name").getAsString());
        assertEquals("13900000009", user.get("phone").getAsString());
        assertEquals(4, LoginUserProvider.getUserId());
        assertEquals("赵医生", LoginUserProvider.getAuthorName());
        assertTrue(LoginUserProvider.isLogin());
        // the new account signs in with its password
        signIn("13900000009", "zhao2024");
    }

    @Test
    public void refusesANicknameLeftOutAWrongCodeATakenPhoneAndARevokedWeibo() {
        PhoneRegisterActivity register = launch(PhoneRegisterActivity.class);
        // The checks run in field order: a missing nickname first, then a phone number that is too
        // short, before any code is sent.
        click(register, R.id.register);
        snack(register, "请输入昵称");
        type(register, R.id.nick, "赵医生");
        type(register, R.id.phone, "1390000");
        click(register, R.id.get_verification);
        snack(register, "请检查手机号");

        type(register, R.id.phone, "13900000009");
        click(register, R.id.get_verification);
        snack(register, "验证码发送成功");
        String code = sentCode("SMS to 13900000009");
        // Types a code that can never match the one sent, the same way as the reset test, so the
        // first attempt is refused.
        type(register, R.id.verification_code, code.equals("123456") ? "654321" : "123456");
        type(register, R.id.set_password, "zhao2024");
        click(register, R.id.register);
        snack(register, "无效的验证码");

        // With the real code but a phone already held by user 2, the refusal is about the existing
        // user, not the code.
        type(register, R.id.phone, "13800000002");
        type(register, R.id.verification_code, code);
        click(register, R.id.register);
        snack(register, "用户已存在");
        // No refusal may create a user: the store still holds only the three seeded users.
        assertEquals(3, server.store.all("users").size());

        // a Weibo sign-in with a token that Weibo has revoked: the server's reason, and no sign-in
        Oauth2AccessToken revoked = weiboToken();
        revoked.setToken("wb-token-revoked");
        SsoHandler.setNextOutcome(revoked, null);
        click(register, R.id.weibo_login);
        snack(register, "微博授权无效");
        // -1 is the default given to loadInt, so getting it back shows that no login type was
        // saved.
        assertEquals(-1, PreUtil.loadInt("LOGIN_TYPE", -1));
        assertFalse(LoginUserProvider.isLogin());
        assertFalse(register.isFinishing());
    }
}
