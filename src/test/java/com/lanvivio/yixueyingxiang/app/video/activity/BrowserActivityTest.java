package com.lanvivio.yixueyingxiang.app.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AboutActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.CheckInActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.WebPages;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import org.junit.Test;

public class BrowserActivityTest extends StandInAppTest {
    @Test
    public void aLinkOfTheAppOpensItsScreenFromOutsideAndFromAPage() {
        // from outside the app: the browser hands the link on and closes
        BrowserActivity fromLink = launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://image/2")));
        // Opened only to pass the link on, the screen finishes itself at once.
        assertTrue(fromLink.isFinishing());
        Intent post = started(PostsDetailsActivity.class);
        assertEquals("2", post.getStringExtra("posts_id"));

        // a page of the server, whose links the WebView hands to the screen
        BrowserActivity browser = open();
        WebView webView = browser.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(WebPages.get(page).contains("欢迎来到医学影像"));
        // A plain http link to the server is not taken (false), so the WebView loads it itself and
        // no screen is started.
        assertFalse(follow(browser, server() + "/pages/cases"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // True means the client handled the link; the id segment "4" reaches the disease screen as
        // an int extra.
        assertTrue(follow(browser, "yxyx://diseases/4"));
        assertEquals(4, started(DiseaseDetailActivity.class).getIntExtra("encyclopedia_id", 0));
        follow(browser, "yxyx://imagechallenge/6");
        assertEquals(6, started(ChallengeDetailActivity.class).getIntExtra("challenge_posts_id", 0));
        follow(browser, "yxyx://slides/3");
        started(CourseWareDetailActivity.class);
        follow(browser, "yxyx://video/2");
        // A video link is rewritten into a URL on the server and opens a second browser screen
        // with it as loadUrl.
        assertEquals(server() + "/video/2", started(BrowserActivity.class).getStringExtra("loadUrl"));
        follow(browser, "yxyx://new_video/2");
        started(VideoDetailActivity.class);
        follow(browser, "yxyx://checkin");
        started(CheckInActivity.class);
        follow(browser, "yxyx://about");
        started(AboutActivity.class);
        // the user's own pages ask a signed-out user to sign in
        follow(browser, "yxyx://personalposts");
        // This test never signs in, so the personal posts link leads to sign-in instead.
        started(LoginUtilActivity.class);
        // a link without its id, one whose id isn't a number, and one of a kind the app doesn't
        // know, open nothing
        assertTrue(follow(browser, "yxyx://image/"));
        assertTrue(follow(browser, "yxyx://diseases/3/"));
        assertTrue(follow(browser, "yxyx://lottery/1"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theUsersOwnPagesOpenForASignedInUser() {
        signIn();
        BrowserActivity browser = open();
        // Drops intents started by signing in and opening, so that started sees only those caused
        // by follow.
        shadowOf(app()).clearNextStartedActivities();
        follow(browser, "yxyx://personalposts");
        // The signed-in user's own id, 1, is passed as author_id.
        assertEquals(1, started(UserPostsActivity.class).getIntExtra("author_id", 0));
        follow(browser, "yxyx://profile");
        started(EditUserInfoActivity.class);
        // 李伟 is certified already
        follow(browser, "yxyx://auth");
        // For a certified user the auth link starts no screen; the status appears in the browser's
        // own window instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        idleUntil("the certification status", () -> texts(browser.getWindow().getDecorView()).contains("已认证"));
    }

    private static String server() {
        // Loopback address with the port the test server listens on.
        return "http://127.0.0.1:" + server.port();
    }

    private static BrowserActivity open() {
        return launch(BrowserActivity.class, new Intent(app(), BrowserActivity.class).putExtra("loadUrl", server() + "/pages/welcome"));
    }

    /** A link tapped in the page, as the WebView hands it to the screen; true when the screen took it. */
    @SuppressWarnings("deprecation")
    private static boolean follow(BrowserActivity browser, String url) {
        WebView webView = browser.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the client directly, just as the WebView would on a tap; the returned flag is the
        // client's decision.
        boolean taken = client.shouldOverrideUrlLoading(webView, url);
        // Runs queued tasks so that any screen started asynchronously is recorded before the
        // caller checks.
        idle(20);
        return taken;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // When nothing was started, the expected class name is compared with null, so the failure
        // names the expected screen rather than throwing a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
