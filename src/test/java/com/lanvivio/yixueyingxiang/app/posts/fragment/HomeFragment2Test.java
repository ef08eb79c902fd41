/*
 * Drives the home feed and the all-posts list against the local server's store. Posts are added
 * through addPost, whose last argument marks a post as featured (1) or plain (0); only featured
 * ones reach the home feed. The tests page to the end by scrolling to the last row, refresh by
 * pulling, and check that a refresh reloads only the first page. Banners, collecting, sharing,
 * reporting and deleting are checked through the intents they start, the toasts and the server's
 * stored rows.
 */
package com.lanvivio.yixueyingxiang.app.posts.fragment;

import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.addPost;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.choose;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.confirm;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.fetch;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.operations;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.pids;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.pull;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeFragment2Test extends StandInAppTest {
    @Test
    public void theHomeFeedShowsBannersAndFeaturedPostsPageByPageAndRefreshes() {
        // The plain post is newer than the featured ones below, so its absence from the feed is
        // due to the flag alone.
        String plain = addPost(server.store, "未加精的病例", "2026-11-30 08:00:00", 0);
        for (int i = 1; i <= 7; i++) {
            addPost(server.store, "精选病例" + i, "2026-11-0" + i + " 08:00:00", 1);
        }
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.fragment_home_high_posts);
        // The 5 stored featured posts plus 7 added make 12. The first page shows 10 of them, and
        // the 5 stored ones come first, newest first.
        idleUntil("the first page", () -> pids(list).size() == 10);
        assertEquals(List.of("5", "4", "3", "2", "1"), pids(list).subList(0, 5));
        // The banner indicator reads "n/2", so two banners are loaded.
        assertTrue(texts(home.getWindow().getDecorView()).contains("/2"));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The second page adds the last 2, giving 12; one more scroll brings the end-of-list text.
        idleUntil("the second page", () -> pids(list).size() == 12);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("the end of the feed", () -> texts(list).contains("没有更多了"));
        assertFalse(pids(list).contains(plain));

        String newest = addPost(server.store, "新上传的病例", "2026-12-31 08:00:00", 1);
        pull(home.findViewById(R.id.fragment_home_refresh));
        idleUntil("the refreshed feed", () -> pids(list).get(0).equals(newest));
        // The refresh reloads only the first page: the new post leads and the count is back to 10.
        assertEquals(10, pids(list).size());

        // a banner opens its page in the browser
        shadowOf(app()).clearNextStartedActivities();
        ViewGroup banners = home.findViewById(R.id.fragment_home_banner_viewpager);
        banners.getChildAt(0).performClick();
        BrowserActivity browser = nextScreen(BrowserActivity.class);
        String url = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        // Banner pages are served by the local server under /pages/; fetching the page checks
        // which banner was opened.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/pages/"));
        String page = fetch(url);
        assertTrue(page, page.contains("欢迎来到医学影像") || page.contains("本周精选病例"));

        // collecting asks a signed-out user to sign in first
        row(list, 1).findViewById(R.id.operation_post_collect).performClick();
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserCollectsSharesReportsAndDeletesPostsOfTheFeed() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.fragment_home_high_posts);
        idleUntil("the feed", () -> pids(list).size() == 5);

        // post 5 (王芳's): collect, then uncollect
        TextView collect = row(list, 1).findViewById(R.id.operation_post_collect);
        collect.performClick();
        idleUntil("the post collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.where("favorites", f -> f.get("post_id").getAsInt() == 5 && f.get("user_id").getAsInt() == 1).size());
        // The count shown on the button follows the stored favorites: 1 after collecting, 0 after
        // uncollecting.
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.operation_post_collect)).getText().toString());
        row(list, 1).findViewById(R.id.operation_post_collect).performClick();
        idleUntil("the post uncollected", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.where("favorites", f -> f.get("post_id").getAsInt() == 5).isEmpty());
        assertEquals("0", ((TextView) row(list, 1).findViewById(R.id.operation_post_collect)).getText().toString());

        // share it: the share sheet, then another app gets the text with the post's link
        shadowOf(app()).clearNextStartedActivities();
        row(list, 1).findViewById(R.id.operation_post_share).performClick();
        // The share dialog's "other" option starts a chooser that wraps the real send intent; its
        // text carries the title and a link on the local server.
        ShadowDialog.getLatestDialog().findViewById(R.id.other).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("急性阑尾炎CT征象"));
        // The link is everything from "http" onward, and the page it opens shows the post's title.
        assertTrue(fetch(text.substring(text.indexOf("http"))).contains("急性阑尾炎CT征象"));

        // another's post can only be reported; it then leaves the reporter's feed
        row(list, 1).findViewById(R.id.operation_post_more).performClick();
        assertEquals(List.of("举报"), operations());
        choose("举报");
        idleUntil("the report", () -> "您的举报我们已收到，核实后会处理".equals(ShadowToast.getTextOfLatestToast()));
        pull(home.findViewById(R.id.fragment_home_refresh));
        // After the refresh, the reported post 5 is gone for this user, leaving 4 posts with post
        // 4 first.
        idleUntil("the feed without it", () -> pids(list).size() == 4);
        assertEquals("4", pids(list).get(0));

        // one's own post (4) can be edited and deleted too; deleted, it leaves the feed
        row(list, 1).findViewById(R.id.operation_post_more).performClick();
        assertEquals(List.of("编辑", "删除", "举报"), operations());
        choose("删除");
        confirm();
        idleUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("posts", 4));
        // Row 1 now holds the next post; collecting it confirms the list still works after the
        // deletion.
        row(list, 1).findViewById(R.id.operation_post_collect).performClick();
        idleUntil("another post collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(list).contains("胫骨平台骨折CT重建"));
    }

    @Test
    public void thePostsTabListsAllPostsAndOpensOne() {
        String plain = addPost(server.store, "未加精的病例", "2026-11-30 08:00:00", 0);
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.fragment_home_high_posts);
        idleUntil("the feed", () -> pids(feed).size() == 5);
        shadowOf(app()).clearNextStartedActivities();
        // The feed's header row holds the link to the all-posts screen.
        row(feed, 0).findViewById(R.id.fragment_home_posts).performClick();
        OtherActivity other = nextScreen(OtherActivity.class);
        RecyclerView list = other.findViewById(R.id.fragment_posts_posts);
        // This list has no header and includes plain posts: the 5 featured plus the plain one,
        // which comes last at index 5.
        idleUntil("all posts", () -> pids(list).size() == 6);
        assertEquals(plain, pids(list).get(5));

        shadowOf(app()).clearNextStartedActivities();
        row(list, 0).performClick();
        Intent details = shadowOf(app()).getNextStartedActivity();
        assertEquals(PostsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 here is post 5, passed to the detail screen as a String extra.
        assertEquals("5", details.getStringExtra("posts_id"));

        // after the end, a refresh lets the list page again
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("the end of the list", () -> texts(list).contains("没有更多了"));
        for (int i = 1; i <= 15; i++) {
            // Fifteen older posts are added after the list has already reached its end.
            addPost(server.store, "更早的病例" + i, String.format("2026-10-%02d 08:00:00", i), 0);
        }
        pull(other.findViewById(R.id.fragment_posts_refresh));
        // The refresh lets the list page again; scrolling each time loads pages until all 6 + 15 =
        // 21 posts show.
        idleUntil("all posts again", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return pids(list).size() == 21;
        });
    }
}
