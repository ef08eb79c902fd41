/*
 * Drives the password-reset screen against the test server's store, once by SMS code after coming
 * from the login screen and once by mail code with the screen launched directly. Each test checks
 * the message shown at each step and then reads user 2's stored password to prove the reset
 * reached the server.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvivio.yixueyingxiang.R;

import org.junit.Test;

public class FindPasswordActivityTest extends SignInTestBase {
    @Test
    public void resetsThePasswordWithTheTextedCode() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.forget);
        FindPasswordActivity find = nextScreen(FindPasswordActivity.class);
        type(find, R.id.phone, "13800000002");
        click(find, R.id.get_verification);
        snack(find, "验证码发送成功");
        String code = sentCode("SMS to 13800000002");
        // Picks a code that can never match the one sent: if the real code is 123456 it types
        // 654321, otherwise 123456, so this first attempt is always refused.
        type(find, R.id.verification_code, code.equals("123456") ? "654321" : "123456");
        type(find, R.id.set_password, "zhang2024");
        click(find, R.id.reset_psw_phone);
        snack(find, "无效的验证码");

        // Retrying on the same screen with the real code shows that a refused code leaves the form
        // usable.
        type(find, R.id.verification_code, code);
        click(find, R.id.reset_psw_phone);
        confirm("找回成功，请重新登录");
        assertTrue(find.isFinishing());
        assertEquals("zhang2024", server.store.find("users", 2).get("password").getAsString());
        // Signing in with the new password proves the reset works for sign-in, not only that the
        // store changed.
        signIn("13800000002", "zhang2024");
    }

    @Test
    public void resetsByMailAndRefusesAnUnknownAddress() {
        FindPasswordActivity find = launch(FindPasswordActivity.class);
        type(find, R.id.mail, "nobody@example.com");
        click(find, R.id.get_mail_code);
        snack(find, "该邮箱没有注册");

        type(find, R.id.mail, "zhang.min@example.com");
        click(find, R.id.get_mail_code);
        snack(find, "验证码已发送到您的邮箱");
        // The mail password fields are checked as visible only after a code was sent to a
        // registered address.
        assertEquals(View.VISIBLE, find.findViewById(R.id.lin_mail_psw).getVisibility());
        type(find, R.id.email_code, sentCode("Mail to zhang.min@example.com"));
        type(find, R.id.email_psw, "zhang2025");
        click(find, R.id.reset_mail_psw);
        confirm("找回成功，请重新登录");
        assertEquals("zhang2025", server.store.find("users", 2).get("password").getAsString());
    }
}
