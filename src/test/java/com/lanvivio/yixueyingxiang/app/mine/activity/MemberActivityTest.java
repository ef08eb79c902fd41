/*
 * Tests the member centre reached from the user tab: its list of rights, the membership page each
 * right opens, and the missions list. Which rights are usable depends on the signed-in user's
 * points in the server store. The second test therefore raises user 1 to 200 points before signing
 * in, and expects the second level's right to become usable and the page to report the new level
 * and the points still missing.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;

import java.util.Arrays;

public class MemberActivityTest extends StandInAppTest {

    private static MemberActivity openMemberCenter() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_user).performClick();
        home.findViewById(R.id.fragment_user_member).performClick();
        return nextScreen(MemberActivity.class);
    }

    /**
     * Waits until the list exists and its adapter holds the expected rows, then idles a little
     * longer, because callers read the laid-out child views, not only the adapter.
     */
    private static RecyclerView list(MemberActivity member, int id, int rows) {
        idleUntil("the list", () -> member.findViewById(id) != null
                && ((RecyclerView) member.findViewById(id)).getAdapter().getItemCount() == rows);
        idle(100);
        return member.findViewById(id);
    }

    @Test
    public void theMemberCenterShowsTheRightsOfTheUsersLevelAndLeadsToThem() {
        signIn();
        MemberActivity member = openMemberCenter();
        // The expected list is the rows' texts in order: two or three per right, ten strings for
        // the four rights.
        RecyclerView rights = list(member, R.id.fragment_member_privileges, 4);
        // 120 points: the first level's rights are there to use, the others name the level that unlocks them
        assertEquals(Arrays.asList("每日打卡", "+5积分", "去打卡", "积分兑换", "去兑换", "专家视频", "银牌会员解锁",
                "课件下载", "每月10份", "金牌会员解锁"), texts(rights));

        // a right opens its part of the membership page, whose link leads to the check-in screen
        rights.getChildAt(0).performClick();
        BrowserActivity page = nextScreen(BrowserActivity.class);
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Each right opens the one membership page at its own anchor; the first right uses
        // #right-1.
        assertEquals(Urls.MEMBER_DESC + "#right-1", url);
        String html = WebPages.get(url);
        assertTrue(html.contains("李伟：普通会员，积分120，距银牌会员还差80积分"));
        assertTrue(html.contains("<a href=\"yxyx://checkin\">去打卡</a>"));
        // The custom-scheme link is taken over by the browser screen, which opens the check-in
        // screen instead of loading the URL.
        assertTrue(page.shouldOverrideUrlLoading(web, "yxyx://checkin"));
        nextScreen(CheckInActivity.class);

        // the missions page
        ((ViewGroup) member.findViewById(R.id.member_indicator)).getChildAt(1).performClick();
        RecyclerView missions = list(member, R.id.fragment_member_missions, 4);
        assertEquals(Arrays.asList("收藏一个病例", "奖励：5积分", "领取任务"), texts(missions.getChildAt(0)));
    }

    @Test
    public void reachingALevelsPointsUnlocksItsRights() {
        // Points are set in the store before signing in, so the whole flow sees user 1 at 200. The
        // first test's page shows 120 + 80 = 200 as the next level's threshold, and at 200 this
        // page reports 300 more, so the level after that starts at 500.
        server.store.find("users", 1).addProperty("points", 200);
        signIn();
        RecyclerView rights = list(openMemberCenter(), R.id.fragment_member_privileges, 4);
        assertEquals(Arrays.asList("专家视频", "去观看"), texts(rights.getChildAt(2)));
        assertEquals(Arrays.asList("课件下载", "每月10份", "金牌会员解锁"), texts(rights.getChildAt(3)));
        assertTrue(WebPages.get(Urls.MEMBER_DESC).contains("李伟：银牌会员，积分200，距金牌会员还差300积分"));
    }
}
