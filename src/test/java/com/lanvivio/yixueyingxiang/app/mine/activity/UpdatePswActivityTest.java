package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;

import org.junit.Test;

public class UpdatePswActivityTest extends SignInTestBase {
    @Test
    public void changesThePasswordFromTheSettingsAndSignsInAgain() {
        signIn();
        ConfigActivity config = launch(ConfigActivity.class);
        click(config, R.id.config_update_psw);
        UpdatePswActivity update = nextScreen(UpdatePswActivity.class);
        type(update, R.id.oldpsw, "secret000");
        type(update, R.id.newpsw, "liwei2024");
        type(update, R.id.renewpsw, "liwei2025");
        click(update, R.id.update);
        shows(update, "两次新密码输入不一致");
        type(update, R.id.renewpsw, "liwei2024");
        click(update, R.id.update);
        shows(update, "旧密码输入错误");
        assertEquals("secret123", server.store.find("users", 1).get("password").getAsString());

        type(update, R.id.oldpsw, "secret123");
        click(update, R.id.update);
        confirm("成功修改密码");
        returnResult(config, update);
        assertTrue(config.isFinishing());
        assertFalse(LoginUserProvider.isLogin());
        assertTrue(server.store.sessions.isEmpty());
        LoginActivity login = nextScreen(LoginActivity.class);
        type(login, R.id.psw, "secret123");
        click(login, R.id.login);
        snack(login, "用户名或密码错误");
        signIn("13800000001", "liwei2024");
    }
}
