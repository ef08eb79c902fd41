package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyLoginTest extends SignInTestBase {
    @Test
    public void theWebLoginSignsInWithThePartnerAccount() throws IOException {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.yxy_login);
        YXYLoginWebActivity web = nextScreen(YXYLoginWebActivity.class);
        WebView view = web.findViewById(R.id.webview);
        assertEquals(Urls.YXY_LOGIN, shadowOf(view).getLastLoadedUrl());

        // the page in the WebView: its form, filled in and sent as the WebView sends it
        Matcher page = Pattern.compile("action=\"([^\"]+)\".*name=\"state\" value=\"(\\w+)\"").matcher(read(open(Urls.YXY_LOGIN)));
        assertTrue(page.find());
        URL action = new URL(new URL(Urls.YXY_LOGIN), page.group(1));
        String form = "state=" + page.group(2) + "&account=wangfang&password=";
        assertTrue(read(post(action, form + "secret789")).contains("账号或密码错误"));
        HttpURLConnection signedIn = post(action, form + URLEncoder.encode("tongmen789", "UTF-8"));
        assertEquals(302, signedIn.getResponseCode());
        // the partner's answer leads back to the server: the screen stops there and hands the code on
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signedIn.getHeaderField("Location")));
        returnResult(login, web);
        idleUntil("the sign-in", () -> LoginUserProvider.isLogin() && login.isFinishing());
        assertEquals(3, LoginUserProvider.getUserId());
        assertEquals("xctmr", PreUtil.loadString("entrance", ""));
        assertEquals(LoginActivity.LOGIN_TYPE_YXY, PreUtil.loadInt("LOGIN_TYPE", -1));
    }

    @Test
    public void weiboMakesAnAccountOnceAndWeChatNeedsItsApp() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.wx_login);
        snack(login, "未安装微信");
        click(login, R.id.weibo_login);
        snack(login, "登录取消");
        assertFalse(LoginUserProvider.isLogin());

        SsoHandler.setNextOutcome(weiboToken(), null);
        click(login, R.id.weibo_login);
        idleUntil("the sign-in", () -> LoginUserProvider.isLogin() && login.isFinishing());
        JsonObject user = server.store.find("users", LoginUserProvider.getUserId());
        assertEquals("小周医生", user.get("user_name").getAsString());
        assertEquals(4, server.store.all("users").size());
        assertEquals("weibo", PreUtil.loadString("entrance", ""));
        assertEquals(LoginActivity.LOGIN_TYPE_WB, PreUtil.loadInt("LOGIN_TYPE", -1));

        // the same Weibo account again: the same user, no new one
        LoginUserProvider.logout();
        SsoHandler.setNextOutcome(weiboToken(), null);
        LoginActivity again = launch(LoginActivity.class);
        click(again, R.id.weibo_login);
        idleUntil("the second sign-in", () -> LoginUserProvider.isLogin() && again.isFinishing());
        assertEquals(user.get("id").getAsInt(), LoginUserProvider.getUserId());
        assertEquals(4, server.store.all("users").size());
    }

    @Test
    public void weChatHandsItsCodeBackThroughTheEntryScreen() {
        // a phone with WeChat
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.wx_login);
        // the SDK hands the request to WeChat
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers with the code of its user, through the app's entry screen
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-code-1";
        answer.state = "login";
        launch(WXEntryActivity.class, fromWeChat(answer));
        idleUntil("the sign-in", () -> LoginUserProvider.isLogin() && login.isFinishing());
        assertEquals(1, LoginUserProvider.getUserId());
        assertEquals("wechat", PreUtil.loadString("entrance", ""));
        assertEquals(LoginActivity.LOGIN_TYPE_WX, PreUtil.loadInt("LOGIN_TYPE", -1));
    }

    /** The intent that WeChat starts the app's entry screen with: the answer, its token and the SDK's own checksum of it. */
    private static Intent fromWeChat(BaseResp answer) {
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresp?appid=";
        int sdkVersion = 0x28000000;
        return new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    private static HttpURLConnection open(String url) throws IOException {
        return open(new URL(url));
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static HttpURLConnection post(URL url, String form) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
