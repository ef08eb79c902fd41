package com.lanvivio.yixueyingxiang.app.mine.activity.duiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.mine.activity.WebPages;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DuibaCreditActivityTest extends StandInAppTest {

    @Test
    public void thePointsMallShowsTheUsersPointsAndWhatTheyBuyAndCopiesACode() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_user).performClick();
        home.findViewById(R.id.fragment_user_credits).performClick();
        DuibaCreditActivity mall = nextScreen(DuibaCreditActivity.class);
        String url = shadowOf((WebView) mall.findViewById(R.id.credit_webview)).getLastLoadedUrl();
        assertEquals(Urls.DUIBA_LOGIN, url);
        String page = WebPages.get(url);
        assertTrue(page.contains("李伟的积分：120"));
        assertTrue(page.contains("影像诊断图谱（电子版） 100积分 可兑换"));
        assertTrue(page.contains("银牌会员一个月 300积分 积分不足"));

        // the page asks the app to copy a code: it is on the clipboard, and the app says so
        Object js = shadowOf((WebView) mall.findViewById(R.id.credit_webview)).getJavascriptInterface("duiba_app");
        ReflectionHelpers.callInstanceMethod(js, "copyCode", ReflectionHelpers.ClassParameter.from(String.class, "YX2026"));
        idleUntil("the tip", () -> "已复制，券码为：YX2026".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YX2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
