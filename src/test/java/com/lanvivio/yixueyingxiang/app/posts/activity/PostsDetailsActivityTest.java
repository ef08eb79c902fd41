/*
 * Exercises the post detail screen end to end against the local server's store: opening a post
 * from the feed or by id, its pictures, tags and linked lists, and writing, voting on, replying
 * to, reporting and deleting comments. Most tests edit the store first, open the screen and wait
 * on a condition. They then act through the views and check both the list and the stored rows and
 * notices. Screens the app opens for a result are built by hand from the queued intent with
 * Robolectric. The result is then passed back with receiveResult, which ties each step to the one
 * before. The helpers at the end read comment texts from the recycler adapter, count list rows
 * without footers and list the kinds of notices a user got.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.choose;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.confirm;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.operations;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.pids;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.pull;
import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.CommentBean;
import com.lanvivio.yixueyingxiang.app.common.activity.CategoryPostsActivity2;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.common.activity.OperateImageActivity2;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.ViewPagerContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PostsDetailsActivityTest extends StandInAppTest {
    @Test
    public void aPostOpenedFromTheFeedShowsItsPicturesCommentsAndCategory() {
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.fragment_home_high_posts);
        idleUntil("the feed", () -> pids(feed).size() == 5);
        shadowOf(app()).clearNextStartedActivities();
        // Row 0 is the feed's header and posts follow newest first, so row 5 is post 1.
        row(feed, 5).performClick();
        PostsDetailsActivity details = nextScreen(PostsDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the comments", () -> comments(list).size() == 2);
        assertEquals(List.of("建议三个月后复查薄层CT。", "边界清楚，倾向良性。"), comments(list));
        // Row 0 of the detail list is the post's head; comments start at row 1.
        View head = row(list, 0);
        assertTrue(texts(head).containsAll(List.of("右肺上叶磨玻璃结节", "肺癌", "右肺上叶结节：良性还是恶性？",
                "胸部影像专题：肺结节全程管理、肺部感染的CT表现")));

        // Tapping the first picture opens the viewer at 1 of the post's 2 pictures.
        ViewGroup pager = ((ViewPagerContainer) head.findViewById(R.id.post_detail_gallery)).getViewPager();
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        OperateImageActivity2 viewer = nextScreen(OperateImageActivity2.class);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        ((ViewGroup) head.findViewById(R.id.post_detail_flow_layout)).getChildAt(0).performClick();
        CategoryPostsActivity2 category = nextScreen(CategoryPostsActivity2.class);
        RecyclerView posts = category.findViewById(R.id.category_posts_recycler);
        idleUntil("the category's posts", () -> pids(posts).size() == 1);
        assertEquals("1", pids(posts).get(0));
    }

    @Test
    public void theRelatedDiseasesChallengesAndVideosOpenTheirListsPageByPage() {
        // post 2 gets every disease (one of them disabled) beside its linked video
        JsonObject link = new JsonObject();
        link.addProperty("post_id", 2);
        JsonArray ids = new JsonArray();
        // Ids 1 to 15 are linked; with disease 1 disabled, 14 can show.
        for (int i = 1; i <= 15; i++) {
            ids.add(i);
        }
        link.add("diseases", ids);
        server.store.insert("post_links", link);
        server.store.find("diseases", 1).addProperty("enabled", false);
        PostsDetailsActivity details = open("2");
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the post", () -> texts(list).contains("肝脏多发囊肿超声表现"));
        assertTrue(texts(list).contains("肝癌的多期增强CT"));
        // Post 2 has no challenge linked, so that entry is hidden; post 1's is tapped further
        // down.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.post_detail_challenge_post).getVisibility());

        row(list, 0).findViewById(R.id.post_detail_encyclopedia_entry).performClick();
        PostDiseaseActivity diseases = nextScreen(PostDiseaseActivity.class);
        RecyclerView rows = diseases.findViewById(R.id.recycler);
        // The 11 rows are a first page plus one trailing row, the same shape as the 14 + 1 counted
        // once the list has ended.
        idleUntil("the first page", () -> rows.getAdapter().getItemCount() == 11);
        // Each check scrolls to the last row again, which asks for the next page, until the
        // end-of-list text shows.
        idleUntil("the end", () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return texts(rows).contains("没有更多了");
        });
        assertEquals(14 + 1, rows.getAdapter().getItemCount());
        // The disabled disease is never listed, even on later pages.
        assertFalse(texts(rows).contains("垂体瘤"));

        row(list, 0).findViewById(R.id.post_detail_expert_video).performClick();
        PostVideoActivity videos = nextScreen(PostVideoActivity.class);
        idleUntil("the video", () -> texts(videos.findViewById(R.id.recycler)).contains("肝癌的多期增强CT"));

        PostsDetailsActivity first = open("1");
        RecyclerView firstList = first.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the post", () -> texts(firstList).contains("右肺上叶磨玻璃结节"));
        row(firstList, 0).findViewById(R.id.post_detail_challenge_post).performClick();
        PostChallengeActivity challenges = nextScreen(PostChallengeActivity.class);
        idleUntil("the challenge", () -> texts(challenges.findViewById(R.id.recycler)).contains("右肺上叶结节：良性还是恶性？"));
    }

    @Test
    public void aSignedInUserWritesACommentMentioningSomeoneAndDeletesIt() {
        signIn();
        PostsDetailsActivity details = open("2");
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the post", () -> texts(list).contains("肝脏多发囊肿超声表现"));
        // Sending with an empty box is refused with a toast, and nothing is stored.
        details.findViewById(R.id.send_message).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        EditText edit = details.findViewById(R.id.edit_complaint);
        // Typing "@" starts the mention picker at once; its intent is taken from the queue and the
        // picker is built from it.
        edit.setText("请@");
        Intent atIntent = shadowOf(app()).getNextStartedActivity();
        AtActivity at = Robolectric.buildActivity(AtActivity.class, atIntent).setup().get();
        ListView users = at.findViewById(R.id.list_at);
        idleUntil("the users", () -> rows(users) == 2);
        users.performItemClick(null, 0, 0);
        // Hands the picker's result back to the detail screen by hand, as the real framework would
        // on return.
        shadowOf(details).receiveResult(atIntent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        // The inserted mention begins with a left-to-right mark and ends with a space, so the text
        // typed next stays apart from the name.
        assertEquals("\u200e请@张敏 ", edit.getText().toString());
        edit.append("看看这个");
        idle(1050); // the app drops a second tap on the same view within a second
        details.findViewById(R.id.send_message).performClick();
        idleUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> stored = server.store.where("comments", c -> c.get("post_id").getAsInt() == 2);
        assertEquals(1, stored.size());
        // endsWith, since the stored text starts with the same mark.
        assertTrue(stored.get(0).get("content").getAsString().endsWith("请@张敏 看看这个"));
        // User 2 gets the mention notice first, then the comment notice.
        assertEquals(List.of("at", "comment"), kindsOfNotices(2));
        assertTrue(comments(list).get(0).endsWith("看看这个"));

        // Row 1 holds the only comment. Being the signed-in user's own, it offers delete next to
        // report.
        row(list, 1).findViewById(R.id.post_comment_operation_more).performClick();
        assertEquals(List.of("删除", "举报"), operations());
        choose("删除");
        confirm();
        idleUntil("the deletion", () -> comments(list).isEmpty());
        // The deletion reaches the server's store, not only the list.
        assertTrue(server.store.where("comments", c -> c.get("post_id").getAsInt() == 2).isEmpty());
    }

    @Test
    public void commentsOfOthersAreVotedRepliedToAndReported() {
        signIn();
        // A copy of comment 1, now written by user 1 (the signed-in user) with a later time, gives
        // post 1 three comments, one of them the user's own.
        JsonObject own = server.store.find("comments", 1).deepCopy();
        own.addProperty("author_id", 1);
        own.addProperty("content", "我也同意");
        own.addProperty("create_time", "2026-12-01 13:00:00");
        server.store.insert("comments", own);
        PostsDetailsActivity details = open("1");
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the comments", () -> comments(list).size() == 3);

        // 王芳's comment, already endorsed by 李伟: endorsing again withdraws it; opposing counts
        row(list, 2).findViewById(R.id.post_comment_operation_endorse).performClick();
        idleUntil("the vote withdrawn", () -> "0".equals(text(row(list, 2), R.id.post_comment_operation_endorse)));
        row(list, 2).findViewById(R.id.post_comment_operation_oppose).performClick();
        idleUntil("the vote against", () -> "1".equals(text(row(list, 2), R.id.post_comment_operation_oppose)));
        JsonObject voted = server.store.find("comments", 2);
        // Each user's vote is kept in the comment's up or down array: the withdrawn endorsement
        // empties "up", and "down" holds user 1.
        assertEquals(0, voted.getAsJsonArray("up").size());
        assertEquals(1, voted.getAsJsonArray("down").get(0).getAsInt());

        // a tap on one's own comment is no reply; a tap on 张敏's opens the reply to her
        row(list, 3).performClick();
        assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
        // Tapping another user's comment starts the reply screen, which is built from the queued
        // intent.
        row(list, 1).performClick();
        Intent replyIntent = shadowOf(app()).getNextStartedActivity();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, replyIntent).setup().get();
        EditText edit = reply.findViewById(R.id.reply_edit);
        assertEquals("回复 张敏:", edit.getHint().toString());
        reply.findViewById(R.id.header_rightview).performClick();
        // An empty reply is refused before any request is sent.
        snack(reply, "回复不能为空");
        edit.setText("同意，三个月复查");
        reply.findViewById(R.id.header_rightview).performClick();
        idleUntil("the reply", () -> reply.isFinishing());
        JsonObject stored = server.store.where("comments", c -> "同意，三个月复查".equals(c.get("content").getAsString())).get(0);
        // reply_to holds 2, the same user who gets the single reply notice.
        assertEquals(2, stored.get("reply_to").getAsInt());
        assertEquals(List.of("reply"), kindsOfNotices(2));
        // Once the result is delivered, the reply appears at index 3, after the three earlier
        // comments.
        shadowOf(details).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals("同意，三个月复查", comments(list).get(3));
        idle(500);

        // 张敏's comment offers a reply and a report; reported, it leaves the reporter's list
        row(list, 1).findViewById(R.id.post_comment_operation_more).performClick();
        assertEquals(List.of("回复", "举报"), operations());
        choose("举报");
        idleUntil("the report", () -> texts(details.getWindow().getDecorView()).contains("您的举报我们已收到，核实后会处理"));
        // After the report, a refresh drops the reported comment: the 4 comments (with the reply)
        // become 3.
        pull(details.findViewById(R.id.m_swipe_refresh));
        idleUntil("the list without it", () -> comments(list).size() == 3);
        assertFalse(comments(list).contains("建议三个月后复查薄层CT。"));
    }

    @Test
    public void manyCommentsComeInPagesOfTheServersSizeAndAllShow() {
        // The 45 comments go on post 3, which is row 3 of the feed (header, then posts 5, 4, 3).
        addComments(45);
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.fragment_home_high_posts);
        idleUntil("the feed", () -> pids(feed).size() == 5);
        shadowOf(app()).clearNextStartedActivities();
        row(feed, 3).performClick();
        PostsDetailsActivity details = nextScreen(PostsDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        // All 45 load through paging and come in time order, oldest first.
        idleUntil("the comments", () -> comments(list).size() == 45);
        for (int i = 0; i < 45; i++) {
            assertEquals("第" + i + "条", comments(list).get(i));
        }
    }

    @Test
    public void aPostOpenedByItsIdShowsMoreThanFourPagesOfComments() {
        // 85 comments need more than four pages of the server's size, yet all of them show.
        addComments(85);
        RecyclerView list = open("3").findViewById(R.id.m_lv_posts_detail);
        idleUntil("the comments", () -> comments(list).size() == 85);
    }

    @Test
    public void theUsersToMentionComePageByPageToTheLastOne() {
        for (int i = 0; i < 25; i++) {
            // deepCopy keeps user 3 itself unchanged while 25 more users are added from it.
            JsonObject user = server.store.find("users", 3).deepCopy();
            user.addProperty("real_name", "用户" + i);
            server.store.insert("users", user);
        }
        AtActivity at = launch(AtActivity.class, new Intent(app(), AtActivity.class).putExtra("image_id", "2"));
        ListView users = at.findViewById(R.id.list_at);
        idleUntil("all the users", () -> {
            // Selecting the last row each time asks for the next page, until 28 rows show.
            users.setSelection(users.getCount() - 1);
            return rows(users) == 28;
        });
        // Waiting further and letting all loads end checks that no extra page adds rows past 28.
        idle(1000);
        idleUntilLoaded();
        assertEquals(28, rows(users));
    }

    @Test
    public void theAuthorInvitesAnswersAndDeletesThePost() {
        signIn();
        PostsDetailsActivity details = open("4");
        RecyclerView list = details.findViewById(R.id.m_lv_posts_detail);
        idleUntil("the post", () -> texts(list).contains("胫骨平台骨折CT重建"));
        // Post 4 is the signed-in user's, so the menu has edit, delete and invite beside report.
        row(list, 0).findViewById(R.id.operation_post_more).performClick();
        assertEquals(List.of("编辑", "删除", "邀请回答", "举报"), operations());
        choose("邀请回答");
        InvitedActivity invite = nextScreen(InvitedActivity.class);
        ListView users = invite.findViewById(R.id.invite_list);
        idleUntil("the users", () -> rows(users) == 2);
        ((EditText) invite.findViewById(R.id.invited_search)).setText("王");
        idleUntil("the search", () -> rows(users) == 1);
        View user = users.getAdapter().getView(0, null, users);
        user.findViewById(R.id.invite).performClick();
        idleUntil("the invitation", () -> !server.store.all("answer_invitations").isEmpty());
        JsonObject invitation = server.store.all("answer_invitations").get(0);
        assertEquals(3, invitation.get("user_id").getAsInt());
        assertEquals(4, invitation.get("post_id").getAsInt());
        assertEquals(List.of("invite"), kindsOfNotices(3));
        // A fresh row view is built each time, so the check reads the adapter's current state
        // after the invitation.
        idleUntil("the invited mark", () -> "已邀请".equals(text(users.getAdapter().getView(0, null, users), R.id.invite)));

        idle(1050); // the app drops a second tap on the same view within a second
        row(list, 0).findViewById(R.id.operation_post_more).performClick();
        choose("删除");
        confirm();
        // Deleting their own post finishes the detail screen; opening it again shows the
        // deleted-post text.
        idleUntil("the deletion", details::isFinishing);
        PostsDetailsActivity again = open("4");
        idleUntil("the deleted post", () -> texts(again.getWindow().getDecorView()).contains("该帖子已被删除"));
    }

    /** Adds comments on post 3, one a minute. */
    private static void addComments(int count) {
        // Copies comment 1 each time, so the original stays unchanged. The time of comment i is
        // hour 9 + i / 60, minute i % 60; for example, i = 84 gives 10:24.
        for (int i = 0; i < count; i++) {
            JsonObject comment = server.store.find("comments", 1).deepCopy();
            comment.addProperty("post_id", 3);
            comment.addProperty("content", "第" + i + "条");
            comment.addProperty("create_time", String.format("2026-12-03 %02d:%02d:00", 9 + i / 60, i % 60));
            server.store.insert("comments", comment);
        }
    }

    /**
     * The post id travels as a String extra, not as an int.
     */
    private static PostsDetailsActivity open(String pid) {
        return launch(PostsDetailsActivity.class, new Intent(app(), PostsDetailsActivity.class).putExtra("posts_id", pid));
    }

    @SuppressWarnings("unchecked")
    private static List<String> comments(RecyclerView list) {
        CommonAdapter<CommentBean> adapter = (CommonAdapter<CommentBean>) list.getAdapter();
        List<String> comments = new ArrayList<>();
        // Reads items until getItem returns null; the adapter holds only comments, so index 0 is
        // the comment shown in row 1.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            comments.add(adapter.getItem(i).getComment());
        }
        return comments;
    }

    private static int rows(ListView list) {
        // The ListView's adapter count includes footer views such as the loading row, so these are
        // taken off to count users only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> kindsOfNotices(long userId) {
        List<String> kinds = new ArrayList<>();
        // Kinds come in store order, so the checks also fix the order in which notices were made.
        for (JsonObject notice : server.store.where("notices", n -> n.get("user_id").getAsLong() == userId)) {
            kinds.add(notice.get("kind").getAsString());
        }
        return kinds;
    }
}
