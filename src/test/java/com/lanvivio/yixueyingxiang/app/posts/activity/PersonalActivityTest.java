/*
 * Checks the profile page of a post's author, reached either by tapping an author name in the home
 * feed or by launching it with a user object in the intent. Each test waits for data from the
 * local server, reads the page's text views, then taps the links to the user's posts, comments and
 * collections and checks the intent each one starts. The application shadow's queue of started
 * activities is shared across these steps, so it is cleared before each tap whose launch is
 * checked. This keeps older launches from being read first.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCommentActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonalActivityTest extends StandInAppTest {
    @Test
    public void anAuthorsNameInTheFeedOpensTheirPageWithLinksToTheirLists() {
        HomeActivity home = launch(HomeActivity.class);
        View feed = home.getWindow().getDecorView();
        // authorName returns null until a visible row shows the name, so this waits for the feed
        // to be loaded and drawn.
        idleUntil("the feed", () -> authorName(feed, "王芳") != null);
        // Drops the launches queued so far, so the next started activity is the one this tap
        // causes.
        shadowOf(app()).clearNextStartedActivities();
        authorName(feed, "王芳").performClick();
        PersonalActivity page = nextScreen(PersonalActivity.class);
        // The hospital name is the last sign that the profile request has answered; the checks
        // below read views filled by that same response.
        idleUntil("王芳's profile", () -> "儿童医院".equals(text(page, R.id.hospital_name)));
        // the department's second part, the title, and the badge of a certified doctor
        assertEquals("核医学科", text(page, R.id.apart));
        assertEquals("副主任医师", text(page, R.id.job_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip).getVisibility());

        page.findViewById(R.id.cel_upload).performClick();
        // The default of 0 makes a missing extra fail the check rather than pass by chance.
        assertEquals(3, started(UserPostsActivity.class).getIntExtra("author_id", 0));
        page.findViewById(R.id.cel_comment).performClick();
        assertEquals("王芳", started(UserCommentActivity.class).getStringExtra("author_name"));
        page.findViewById(R.id.cel_collect).performClick();
        assertEquals(3, started(UserCollectActivity.class).getIntExtra("author_id", 0));
    }

    @Test
    public void aPageOpenedByNameFindsTheUserAndAnUnknownUserIsTold() {
        // Changes user 2's department in the server's store before the page asks for it, so the
        // one-part case is shown.
        server.store.find("users", 2).addProperty("department", "超声科");
        // Id 0 with a real name: the page has to look the user up by name, and the upload link
        // then carries the found id, 2.
        PersonalActivity byName = open(0, "张敏");
        idleUntil("张敏's profile", () -> "中心医院".equals(text(byName, R.id.hospital_name)));
        // a department of one part shows whole
        assertEquals("超声科", text(byName, R.id.apart));
        assertEquals(View.GONE, byName.findViewById(R.id.vip).getVisibility());
        shadowOf(app()).clearNextStartedActivities();
        byName.findViewById(R.id.cel_upload).performClick();
        assertEquals(2, started(UserPostsActivity.class).getIntExtra("author_id", 0));

        // Neither the id nor the name matches a stored user, so the page shows a toast and
        // finishes itself.
        PersonalActivity unknown = open(99, "无此人");
        idleUntil("the page to close", unknown::isFinishing);
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the intent the page reads, with only the id and name set on the user object.
     */
    private static PersonalActivity open(int userId, String name) {
        UserInfoBean user = new UserInfoBean();
        user.setUserid(userId);
        user.setUser_name(name);
        return launch(PersonalActivity.class, new Intent(app(), PersonalActivity.class).putExtra("user_info", user));
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the page lacks it.
     */
    private static String text(PersonalActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Pops the oldest queued launch; if nothing was started, the null intent fails the test with a
     * NullPointerException.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown author name of a post in the feed (the name, then the author's flags). */
    private static View authorName(View view, String name) {
        // A view that is not VISIBLE ends the search of its whole subtree, so names in hidden rows
        // are never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // startsWith, because the name view also shows the author's flags after the name.
        if (view.getId() == R.id.posts_user_info_name && ((TextView) view).getText().toString().startsWith(name)) {
            return view;
        }
        // Searches depth-first in child order and returns the first match, so the topmost visible
        // row by this author wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = authorName(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
