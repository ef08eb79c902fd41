/*
 * Drives the home screen's video tab through its real views and checks the results against the
 * test server's store. The first test covers the first page, the second page loaded by scrolling,
 * and the two spinners that filter and sort. The second test covers collecting and sharing a
 * video, first signed out and then signed in. Each step waits with idleUntil for the asynchronous
 * load to show before it asserts anything.
 */
package com.lanvivio.yixueyingxiang.app.video.fragment;

import static com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2Test.openTab;
import static com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2Test.pick;
import static com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2Test.scrolledToEnd;
import static com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2Test.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class VideoFragment2Test extends StandInAppTest {
    @Test
    public void videoTabShowsTopicsPagesAndFiltersByDepartment() {
        OtherActivity other = openTab(R.id.fragment_home_video);
        RecyclerView list = other.findViewById(R.id.fragment_video_video);
        idleUntil("the newest video", () -> texts(list).contains("脊柱外伤的影像分型"));
        // the topic video stands apart, above the list; the paid one is listed
        assertTrue(texts(other.findViewById(R.id.fragment_video_topic)).contains("胸部影像专题：肺结节全程管理"));
        // The first page lists ten titles, and the paid course is one of them.
        assertEquals(10, titles(list).size());
        assertTrue(titles(list).contains("神经影像高级课程：脑肿瘤"));
        // Scrolling to the end binds the load-more footer, which asks for the next page. An older
        // video appearing in the list proves that page arrived.
        idleUntil("the second page", () -> scrolledToEnd(list).contains("肺部感染的CT表现"));
        // Even after two pages, the topic video appears only in its own view above the list.
        assertFalse(titles(list).contains("胸部影像专题：肺结节全程管理"));

        pick(other, R.id.spinner_menu_right, "超声科");
        // The department filter narrows the list to exactly these two titles, in this order.
        idleUntil("the department's videos", () -> titles(list).equals(Arrays.asList("胸腔积液的超声评估", "阑尾炎的超声与CT对照")));
        pick(other, R.id.spinner_menu_left, "热门程度");
        // Changing the sort keeps the department filter and only swaps the order of its two
        // videos.
        idleUntil("the department's videos, most played first",
                () -> titles(list).equals(Arrays.asList("阑尾炎的超声与CT对照", "胸腔积液的超声评估")));
    }

    @Test
    public void collectingAndSharingAVideoFromTheList() {
        OtherActivity other = openTab(R.id.fragment_home_video);
        RecyclerView list = other.findViewById(R.id.fragment_video_video);
        idleUntil("the newest video", () -> texts(list).contains("脊柱外伤的影像分型"));
        list.getChildAt(0).findViewById(R.id.operation_video_collect).performClick();
        // While signed out, a tap on collect opens the login screen instead of sending a request.
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The store still holds only its two starting favourites, so the tap saved nothing.
        assertEquals(2, server.store.all("video_favorites").size());

        signIn();
        // The tab is opened again after signing in, and the assertions use the new activity's
        // list.
        other = openTab(R.id.fragment_home_video);
        RecyclerView signedIn = other.findViewById(R.id.fragment_video_video);
        idleUntil("the newest video", () -> texts(signedIn).contains("脊柱外伤的影像分型"));
        TextView collect = signedIn.getChildAt(0).findViewById(R.id.operation_video_collect);
        collect.performClick();
        idleUntil("the video collected", () -> collect.isSelected() && "1".equals(collect.getText().toString()));
        // Exactly one favourite now links user 1 to video 12, the newest video; the share link
        // checked at the end also ends in /video/12.
        assertEquals(1, server.store.where("video_favorites",
                f -> f.get("user_id").getAsLong() == 1 && f.get("video_id").getAsLong() == 12).size());
        collect.performClick();
        idleUntil("the collection cancelled", () -> !collect.isSelected() && "0".equals(collect.getText().toString()));
        // The second tap removes that row again, leaving the two starting favourites.
        assertEquals(2, server.store.all("video_favorites").size());

        signedIn.getChildAt(0).findViewById(R.id.operation_video_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // the share's text reaches the dialog
        idle(500);
        // This dialog button passes the text to the system chooser. The chooser wraps the real
        // send intent, which is unwrapped on the next line to read its text.
        share.findViewById(R.id.other).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // If the assertion fails, it prints the shared text as its message.
        assertTrue(text, text.contains("脊柱外伤的影像分型") && text.contains("/video/12"));
    }
}
