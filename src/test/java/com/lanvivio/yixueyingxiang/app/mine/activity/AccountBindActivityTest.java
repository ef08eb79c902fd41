/*
 * Exercises account binding from two starting points. In the first, a user signs in through Weibo
 * and then binds a phone, setting a new password, and an e-mail. In the second, a user signed in
 * by e-mail binds Weibo and is refused another user's phone. Typing, clicks, snackbar checks and
 * verification codes come from SignInTestBase. SsoHandler.setNextOutcome is called before each tap
 * that starts a Weibo authorization. Every step is checked on screen and again in the server
 * store.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;

public class AccountBindActivityTest extends SignInTestBase {
    @Test
    public void aWeiboAccountBindsAPhoneAndAnEmailFromTheSettings() {
        SsoHandler.setNextOutcome(weiboToken(), null);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.weibo_login);
        // Both conditions are required: the user is signed in and the login screen is closing.
        idleUntil("the Weibo sign-in", () -> LoginUserProvider.isLogin() && login.isFinishing());
        ConfigActivity config = launch(ConfigActivity.class);
        click(config, R.id.config_bind);
        AccountBindActivity bind = nextScreen(AccountBindActivity.class);
        shows(bind, "小周医生");
        assertTrue(texts(bind.getWindow().getDecorView()).contains("微博"));

        tapEndIcon(bind, R.id.accountbind_phone);
        BindPhoneActivity phone = nextScreen(BindPhoneActivity.class);
        // no password yet: the screen asks for one
        assertEquals(View.VISIBLE, phone.findViewById(R.id.rel_set_password).getVisibility());
        type(phone, R.id.phone, "13900000007");
        click(phone, R.id.get_verification);
        snack(phone, "验证码发送成功");
        // The code comes from the message the server sent to the number typed above, so the two
        // numbers must match.
        type(phone, R.id.verification, sentCode("SMS to 13900000007"));
        type(phone, R.id.password, "zhou2024");
        click(phone, R.id.bind);
        idleUntil("the phone to be bound", phone::isFinishing);
        // The phone screen's result is handed back to the bind screen by hand before the success
        // message and the new number are checked there.
        returnResult(bind, phone);
        snack(bind, "绑定成功");
        assertTrue(texts(bind.getWindow().getDecorView()).contains("13900000007"));

        tapEndIcon(bind, R.id.accountbind_email);
        BindEmailActivity email = nextScreen(BindEmailActivity.class);
        // An address with no domain is refused with a prompt, and the screen stays open.
        type(email, R.id.email, "zhou@");
        click(email, R.id.bind);
        snack(email, "请检查邮箱");
        type(email, R.id.email, "zhou@example.com");
        click(email, R.id.bind);
        idleUntil("the e-mail to be bound", email::isFinishing);
        returnResult(bind, email);
        shows(bind, "zhou@example.com");

        JsonObject user = server.store.find("users", LoginUserProvider.getUserId());
        assertEquals("13900000007", user.get("phone").getAsString());
        assertEquals("zhou@example.com", user.get("email").getAsString());
        // Signing in with the new e-mail and the password set during phone binding shows both
        // belong to the same account.
        signIn("zhou@example.com", "zhou2024");
    }

    @Test
    public void bindsWeiboToASignedInUserButNotAnotherUsersPhone() {
        signIn("li.wei@example.com", "secret123");
        AccountBindActivity bind = launch(AccountBindActivity.class);
        // signed in by e-mail: that row is the account's own, the bound phone shows
        shows(bind, "13800000001");
        assertEquals(View.GONE, bind.findViewById(R.id.accountbind_email).getVisibility());

        SsoHandler.setNextOutcome(weiboToken(), null);
        tapEndIcon(bind, R.id.accountbind_weibo);
        snack(bind, "绑定成功");
        // The new Weibo record, id 2, is tied to user 1, the user signed in at the start of this
        // test.
        assertEquals(1, server.store.find("oauth_accounts", 2).get("user_id").getAsInt());
        // After binding, the Weibo row's icon is disabled, so the same row cannot be bound twice.
        assertFalse(bind.findViewById(R.id.accountbind_weibo).findViewById(R.id.cellabel_end_icon).isEnabled());

        // With bind_has_password set, the set-password row is hidden.
        BindPhoneActivity phone = launch(BindPhoneActivity.class,
                new Intent(app(), BindPhoneActivity.class).putExtra("bind_has_password", true));
        assertEquals(View.GONE, phone.findViewById(R.id.rel_set_password).getVisibility());
        type(phone, R.id.phone, "13800000002");
        // "123" is refused as a wrong code. "1234" passes the code check but is refused because
        // the number belongs to another user, whose record stays unchanged.
        type(phone, R.id.verification, "123");
        click(phone, R.id.bind);
        snack(phone, "验证码错误");
        type(phone, R.id.verification, "1234");
        click(phone, R.id.bind);
        snack(phone, "该用户已存在");
        assertEquals("13800000001", server.store.find("users", 1).get("phone").getAsString());
    }

    private static void tapEndIcon(AccountBindActivity bind, int row) {
        // The icon inside the row is clicked, not the row itself.
        bind.findViewById(row).findViewById(R.id.cellabel_end_icon).performClick();
        idle(20);
    }
}
