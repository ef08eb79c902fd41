/*
 * Sends the broadcasts that the JPush client would send, each with the app's package as its
 * category, and checks what the receiver does with them. A received notification refreshes the
 * home badge, and an opened one starts the screen that its extras' JSON names. A registration id
 * is kept in preferences and on the application object. The push helpers build the intent and idle
 * briefly; started() takes the next queued start from Robolectric's shadow application, so the
 * checks read the starts in order.
 */
package com.lanvivio.yixueyingxiang.app.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.MessageSystemActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** The push service's broadcasts, as the JPush client sends them to the app's receiver. */
public class PushReceiverTest extends StandInAppTest {
    @Test
    public void aPushedNotificationUpdatesTheUnreadCountAndOpensThePostItNames() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        TextView badge = home.findViewById(R.id.fragment_home_message_status);
        // The pushed extras hold no count, so the 7 that the badge waits for is fetched by the app
        // after the broadcast.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"image_id\":\"3\"}");
        idleUntil("the unread count", () -> badge.getVisibility() == View.VISIBLE && "7".equals(badge.getText().toString()));

        // Drops the starts queued so far, so the next started screen is the one the opened
        // notification causes.
        shadowOf(app()).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"image_id\":\"3\"}");
        PostsDetailsActivity post = nextScreen(PostsDetailsActivity.class);
        idleUntil("the post", () -> texts(post.getWindow().getDecorView()).contains("儿童急性硬膜下血肿"));
    }

    @Test
    public void theRegistrationIdIsKeptAndNotificationsOpenNoticesAndCourseware() {
        // An empty registration id must leave the stored value as it was, whatever that was before
        // this test.
        String before = PreUtil.loadString("RegistrationID", "");
        push(JPushInterface.ACTION_REGISTRATION_ID, new Intent().putExtra(JPushInterface.EXTRA_REGISTRATION_ID, ""));
        assertEquals(before, PreUtil.loadString("RegistrationID", ""));
        push(JPushInterface.ACTION_REGISTRATION_ID, new Intent().putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8c2f3e"));
        assertEquals("1a0018970a8c2f3e", PreUtil.loadString("RegistrationID", ""));
        assertEquals("1a0018970a8c2f3e", SoftApplication.getContextObject().getRegistrationID());
        // the app keeps the id for the process: the next test starts without it
        SoftApplication.getContextObject().setRegistrationID("");

        shadowOf(app()).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"systemnotice_id\":\"2\"}");
        assertEquals(MessageSystemActivity.class.getName(), started().getComponent().getClassName());
        // A vote with a slide_id opens that courseware with comments shown; the string "3" ends up
        // as the bean's numeric id 3.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"vote_id\":\"9\",\"slide_id\":\"3\"}");
        Intent slide = started();
        assertEquals(CourseWareDetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(3, ((SlideBean) slide.getSerializableExtra("selected_slideBean")).getId());
        assertTrue(slide.getBooleanExtra("isShowComment", false));

        // a vote without its courseware, and extras that are no JSON, open nothing
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"vote_id\":\"9\"}");
        // Extras that fail to parse must not start anything either; the null check below covers
        // this push and the vote without a courseware.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"image_id\":");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Wraps the extras JSON in a notification intent together with an alert text.
     */
    private static void push(String action, String extras) {
        push(action, new Intent().putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息").putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    /**
     * Adds the package name as the category, then idles 50 ms so that the receiver, and anything
     * it posts, runs before the caller asserts.
     */
    private static void push(String action, Intent intent) {
        app().sendBroadcast(intent.setAction(action).addCategory(app().getPackageName()));
        idle(50);
    }

    /**
     * Takes the next queued start and fails with a clear message when there is none, instead of a
     * NullPointerException later.
     */
    private static Intent started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("a screen was started", intent != null);
        return intent;
    }
}
