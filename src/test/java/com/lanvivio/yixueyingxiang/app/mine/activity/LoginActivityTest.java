/*
 * Covers signing in and out through LoginActivity against the test server's store and sessions.
 * The first test signs user 1 in by phone from the user tab. It checks the local profile, the
 * saved entrance, the messaging client's account and the server's session and device records, then
 * signs out from the settings screen and checks that each is cleared. The second test walks the
 * refusal messages before an email sign-in. The third passes through LoginUtilActivity, which
 * closes and opens the message screen once the login result reaches it.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import org.junit.Test;

import cn.jpush.im.android.api.JMessageClient;

public class LoginActivityTest extends SignInTestBase {
    @Test
    public void signsInByPhoneFromTheUserTabAndOutInTheSettings() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_tab_user);
        click(home, R.id.fragment_user_login);
        LoginActivity login = nextScreen(LoginActivity.class);
        type(login, R.id.user, "13800000001");
        type(login, R.id.psw, "secret123");
        click(login, R.id.login);
        // The sign-in completes only after the server answers, so the test idles until the user is
        // stored locally and the login screen is closing.
        idleUntil("the sign-in", () -> LoginUserProvider.isLogin() && login.isFinishing());
        assertEquals(1, LoginUserProvider.getUserId());
        assertEquals("李伟", LoginUserProvider.getAuthorName());
        assertEquals("第一人民医院", LoginUserProvider.loadLocalUserInfo().getHospital());
        assertEquals("phone", PreUtil.loadString("entrance", ""));
        // Confirms the messaging client was signed in as well, under the account name expected for
        // user 1.
        assertEquals("yxyx_1", JMessageClient.getMyInfo().getUserName());
        assertTrue(server.store.sessions.containsValue(1L));
        // The device record appears after the sign-in itself, so its count is polled rather than
        // asserted at once.
        idleUntil("the device to be kept", () -> server.store.all("devices").size() == 1);

        click(home, R.id.fragment_user_setting);
        ConfigActivity config = nextScreen(ConfigActivity.class);
        click(config, R.id.config_logout);
        confirm("确认要退出登录吗？");
        assertFalse(LoginUserProvider.isLogin());
        assertEquals(0, LoginUserProvider.getUserId());
        assertNull(JMessageClient.getMyInfo());
        // The server clears the session and device after the local sign-out, hence the wait until
        // both are empty.
        idleUntil("the server to end the session", () -> server.store.sessions.isEmpty() && server.store.all("devices").isEmpty());
    }

    @Test
    public void showsWhyASignInFailsAndTakesAnEmailToo() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.user, "13800000001");
        click(login, R.id.login);
        // Refusals are checked in field order (an empty password, then a wrong one, then an
        // address with no domain), and none of them may open a session.
        snack(login, "密码不能为空");
        type(login, R.id.psw, "secret456");
        click(login, R.id.login);
        snack(login, "用户名或密码错误");
        type(login, R.id.user, "li.wei@");
        click(login, R.id.login);
        snack(login, "请检查邮箱");
        assertFalse(LoginUserProvider.isLogin());
        assertTrue(server.store.sessions.isEmpty());

        signIn("li.wei@example.com", "secret123");
        assertEquals(1, LoginUserProvider.getUserId());
        // The entrance preference records which kind of account name was used: email here, phone
        // in the first test.
        assertEquals("email", PreUtil.loadString("entrance", ""));
        // the next sign-in starts from the account used
        assertEquals("li.wei@example.com", texts(launch(LoginActivity.class).findViewById(R.id.user)).get(0));
    }

    @Test
    public void theGateAsksForASignInAndThenGoesOn() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_tab_user);
        click(home, R.id.fragment_user_message);
        LoginUtilActivity gate = nextScreen(LoginUtilActivity.class);
        LoginActivity login = nextScreen(LoginActivity.class);
        type(login, R.id.user, "13800000003");
        type(login, R.id.psw, "secret789");
        click(login, R.id.login);
        idleUntil("the sign-in", () -> login.isFinishing());
        // Hands the login screen's result back to the gate, which then closes and starts the
        // message screen its entry asked for.
        returnResult(gate, login);
        assertTrue(gate.isFinishing());
        assertEquals(3, LoginUserProvider.getUserId());
        assertEquals(MessageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
