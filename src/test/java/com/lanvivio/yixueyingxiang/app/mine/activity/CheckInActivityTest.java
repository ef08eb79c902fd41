package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CheckinDialog;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class CheckInActivityTest extends StandInAppTest {

    private static JsonObject liWei() {
        // Record 1 is the signed-in user; the favorite inserted later for user 1 is what changes
        // that user's missions.
        return server.store.find("users", 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeSignButtonChecksInOnceADay() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.fragment_home_sign).performClick();
        // The score is part of the condition, so the check runs only after the dialog shows the
        // answer.
        idleUntil("the check-in dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckinDialog
                && "+5".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sign_score)));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A count of one day is spread over three single-digit views, "0", "0" and "1", followed
        // by the unit.
        assertEquals("001积分", text(dialog, R.id.sign_day1) + text(dialog, R.id.sign_day2) + text(dialog, R.id.sign_day3)
                + text(dialog, R.id.sign_unit));
        // The check-in date is today's ISO date, written as the only element of the array.
        assertEquals("[\"" + LocalDate.now() + "\"]", liWei().get("checkins").toString());
        // The total includes the +5 shown in the dialog.
        assertEquals(125, liWei().get("points").getAsInt());

        // a second tap the same day: the server says so, and gives no more points
        home.findViewById(R.id.fragment_home_sign).performClick();
        // The test polls the decor view captured after the first tap, so the second answer must
        // appear in that same dialog.
        idleUntil("the second answer", () -> "今天已打过卡".equals(text(dialog, R.id.sign_unit)));
        // The score is cleared, the count stays at one day, and the record gains no second date
        // and no points.
        assertEquals("", text(dialog, R.id.sign_score));
        assertEquals("001", text(dialog, R.id.sign_day1) + text(dialog, R.id.sign_day2) + text(dialog, R.id.sign_day3));
        assertEquals(1, liWei().getAsJsonArray("checkins").size());
        assertEquals(125, liWei().get("points").getAsInt());
    }

    @Test
    public void theCheckInScreenFromALinkChecksInAndShowsTheMissionsLeft() {
        signIn();
        // The link opens in the browser screen, which must start the check-in screen next.
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://checkin")));
        CheckInActivity checkIn = nextScreen(CheckInActivity.class);
        ListView missions = checkIn.findViewById(R.id.checkin_task);
        idleUntil("the missions", () -> texts(missions).contains("收藏一个病例"));
        // the finished newbie mission (a complete, certified profile) and the one the app can't do are left out
        assertEquals(4, missions.getAdapter().getCount());
        assertFalse(texts(missions).contains("完善个人资料"));
        assertFalse(texts(missions).contains("观看直播"));
        Button button = checkIn.findViewById(R.id.checkin_check);
        assertEquals("打卡", button.getText().toString());

        // taps in the screen's first second are ignored
        idle(1100);
        button.performClick();
        // The button text changes only after the check-in answer; the button is then disabled so
        // the day cannot be checked twice.
        idleUntil("the check-in", () -> "已打卡".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertEquals(125, liWei().get("points").getAsInt());

        // the points rules page, opened from the header, shows the new points
        checkIn.findViewById(R.id.header_rightview).performClick();
        BrowserActivity rules = nextScreen(BrowserActivity.class);
        // The header opens the browser on Urls.MISSIONS_DESC, and the page served for it must show
        // the points after this check-in.
        String url = shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Urls.MISSIONS_DESC, url);
        assertTrue(WebPages.get(url).contains("我的积分：125"));
    }

    @Test
    public void missionsLeadToTheScreensThatCompleteThem() {
        signIn();
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://checkin")));
        CheckInActivity checkIn = nextScreen(CheckInActivity.class);
        ListView missions = checkIn.findViewById(R.id.checkin_task);
        idleUntil("the missions", () -> texts(missions).contains("收藏一个病例"));

        // an in-app mission: its steps, then on to the home screen to do it
        missions.getChildAt(0).findViewById(R.id.task_status).performClick();
        TaskCaseActivity favorite = nextScreen(TaskCaseActivity.class);
        assertTrue(texts(favorite.getWindow().getDecorView()).contains("浏览一个帖子并点击收藏"));
        favorite.findViewById(R.id.to_complete).performClick();
        nextScreen(HomeActivity.class);

        // a mission with a page: the page of the user's invitations
        missions.getChildAt(3).findViewById(R.id.task_status).performClick();
        TaskCaseWebActivity invite = nextScreen(TaskCaseWebActivity.class);
        String url = shadowOf((WebView) invite.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Urls.INVITE_FRIENDS, url);
        assertTrue(WebPages.get(url).contains("我的邀请码：YX0001"));

        // once the user collected a post, the newbie mission is done and goes away
        JsonObject favoriteRecord = new JsonObject();
        favoriteRecord.addProperty("user_id", 1);
        favoriteRecord.addProperty("post_id", 2);
        server.store.insert("favorites", favoriteRecord);
        // back on the screen, it asks again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(checkIn);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(checkIn);
        // Four missions before the favorite and three after: only the favorite mission is removed.
        idleUntil("the missions again", () -> !texts(missions).contains("收藏一个病例"));
        assertEquals(3, missions.getAdapter().getCount());
    }
}
