package com.lanvivio.yixueyingxiang.app.mine.activity.duiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.mine.activity.WebPages;

import org.junit.Test;

public class DuibaCreditActivityTest extends StandInAppTest {

    @Test
    public void thePointsMallShowsTheUsersPointsAndWhatTheyBuy() {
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
    }
}
