/*
 * Exercises the message centre and its lists against notices kept in the test server's store. The
 * first test runs the notice service that the home screen starts and checks the unread badges, on
 * home and for each kind in the centre. It then shows that opening one list marks only that kind
 * read. The second test opens each remaining kind and follows what a row links to. The third pages
 * through a long list and checks the failure text once the server's sessions are gone. The helpers
 * build unread notices for user 1 and read the store's read flags, the visible badges and bound
 * list rows.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.common.service.NoticeService;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.posts.PostsScreens;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

public class MessageActivityTest extends StandInAppTest {
    @Test
    public void unreadCountsShowOnHomeAndInTheMessageCentreAndReadingAListClearsItsCount() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        // Robolectric only records a started service, so the test creates and starts it itself
        // before waiting on the badges.
        ServiceController<NoticeService> service = startedNoticeService();
        TextView homeBadge = home.findViewById(R.id.fragment_home_message_status);
        TextView userBadge = home.findViewById(R.id.fragment_user_message_status);
        // 7 is the sum of the counts for each kind checked below: 2 comment + 1 reply + 1 at + 1
        // invite + 2 system.
        idleUntil("the unread count on home", () -> "7".equals(homeBadge.getText().toString())
                && homeBadge.getVisibility() == View.VISIBLE && "7".equals(userBadge.getText().toString()));

        // Clears earlier starts so that the next started activity is the centre opened by this
        // click.
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.fragment_home_message).performClick();
        // The centre is built through a controller rather than nextScreen, so the test can pause
        // and resume it later.
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        MessageActivity messages = centre.get();
        idleUntil("the counts of each kind", () -> "2".equals(badge(messages, R.id.message_comment_count))
                && "1".equals(badge(messages, R.id.message_reply_count)) && "1".equals(badge(messages, R.id.message_at_count))
                && "1".equals(badge(messages, R.id.message_invite_count)) && "2".equals(badge(messages, R.id.message_system_count)));
        // A null badge means the badge is hidden; no vote notice exists yet in this test.
        assertNull(badge(messages, R.id.message_slide_vote_count));

        messages.findViewById(R.id.message_comment).performClick();
        MessageCommentActivity comments = nextScreen(MessageCommentActivity.class);
        ListView list = comments.findViewById(R.id.comment_lv);
        idleUntil("the comments, newest first", () -> texts(list).indexOf("边界清楚，倾向良性。") >= 0
                && texts(list).indexOf("边界清楚，倾向良性。") < texts(list).indexOf("建议三个月后复查薄层CT。"));
        assertTrue(texts(list).containsAll(List.of("王芳", "张敏", "右肺上叶磨玻璃结节")));
        // Opening the comment list marks its notices read on the server, and distinct collapses
        // the two comment notices into one kind.
        assertEquals(List.of("comment"), kindsRead());
        // The newest comment's post link opens the post details, passing the post id as a string
        // extra.
        row(list, 0).findViewById(R.id.lin_msg_posts).performClick();
        Intent post = shadowOf(app()).getNextStartedActivity();
        assertEquals(PostsDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("posts_id"));

        // back in the centre, the comments are read; the rest are not
        centre.pause().resume();
        idleUntil("the comment count gone", () -> badge(messages, R.id.message_comment_count) == null);
        assertEquals("1", badge(messages, R.id.message_reply_count));
        service.destroy();
    }

    @Test
    public void repliesInvitationsVotesAndSystemNoticesOpenWhatTheyTellOf() {
        signIn();
        // 张敏 up-voted 李伟's comment on courseware 3
        JsonObject comment = new JsonObject();
        comment.addProperty("slide_id", 3);
        comment.addProperty("user_id", 1);
        comment.addProperty("comment", "增强扫描的时相很关键。");
        comment.addProperty("created_at", "2026-12-07T08:00:00");
        comment.add("up", new JsonArray());
        comment.getAsJsonArray("up").add(2);
        // The vote notice refers to this comment by its store id, which the vote list needs in
        // order to show the comment text and open its courseware.
        long commentId = server.store.insert("slide_comments", comment).get("id").getAsLong();
        JsonObject vote = notice("vote", 2);
        vote.addProperty("slide_comment_id", commentId);
        long voteId = server.store.insert("notices", vote).get("id").getAsLong();
        MessageActivity messages = launch(MessageActivity.class);
        // This is the only vote notice, so the badge reads 1.
        idleUntil("the vote count", () -> "1".equals(badge(messages, R.id.message_slide_vote_count)));

        messages.findViewById(R.id.message_reply).performClick();
        ListView replies = nextScreen(MessageCommentActivity.class).findViewById(R.id.comment_lv);
        idleUntil("the reply, marked as one", () -> texts(replies).contains("回复：同意，建议加做增强扫描。"));
        messages.findViewById(R.id.message_invite).performClick();
        ListView invitations = nextScreen(MessageCommentActivity.class).findViewById(R.id.comment_lv);
        idleUntil("the invitation", () -> texts(invitations).containsAll(List.of("邀请您参与讨论", "急性阑尾炎CT征象")));

        messages.findViewById(R.id.message_slide_vote).performClick();
        ListView votes = nextScreen(MessageSlideVoteActivity.class).findViewById(R.id.comment_lv);
        idleUntil("the vote", () -> texts(votes).containsAll(List.of("张敏", "赞了你的评论", "增强扫描的时相很关键。")));
        // Tapping the content opens the courseware detail for the slide the comment belongs to,
        // with its comments shown.
        row(votes, 0).findViewById(R.id.msg_posts_content).performClick();
        Intent slide = shadowOf(app()).getNextStartedActivity();
        assertEquals(CourseWareDetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(3, ((SlideBean) slide.getSerializableExtra("selected_slideBean")).getId());
        assertTrue(slide.getBooleanExtra("isShowComment", false));
        // the vote gone from the server: a pull on the list takes its row away
        server.store.remove("notices", voteId);
        PostsScreens.pull((SwipeRefreshLayout) votes.getParent());
        idleUntil("the vote to go", () -> !texts(votes).contains("赞了你的评论"));

        messages.findViewById(R.id.message_system).performClick();
        ListView system = nextScreen(MessageSystemActivity.class).findViewById(R.id.comment_lv);
        idleUntil("the system notices, newest first", () -> texts(system).indexOf("本周精选病例已发布") >= 0
                && texts(system).indexOf("本周精选病例已发布") < texts(system).indexOf("系统维护通知"));
        // one without a page opens nothing; the other opens its page
        system.performItemClick(row(system, 1), 1, 1);
        assertNull(shadowOf(app()).getNextStartedActivity());
        system.performItemClick(row(system, 0), 0, 0);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("loadUrl");
        assertEquals("http://127.0.0.1:" + server.port() + "/pages/cases", url);
        assertTrue(WebPages.get(url).contains("编辑从本周的讨论中选出了几个值得一读的病例"));

        // the lists opened are read, the others not
        assertEquals(List.of("comment", "comment", "at"), unreadKinds());
    }

    @Test
    public void aLongListIsReadPageByPageAndAFailedLoadSaysSo() {
        signIn();
        // Eleven more at notices join the one already seeded, twelve in all, which is more than a
        // first page of ten.
        for (int i = 1; i <= 11; i++) {
            JsonObject at = notice("at", 3);
            at.addProperty("post_id", 5);
            at.addProperty("content", "@李伟 第" + i + "例");
            server.store.insert("notices", at);
        }
        MessageCommentActivity ats = launch(MessageCommentActivity.class,
                new Intent(app(), MessageCommentActivity.class).putExtra("msg_type", MessageCommentActivity.MSG_TYPE_AT));
        ListView list = ats.findViewById(R.id.comment_lv);
        // ten a page, with the list's footer; the rest come at its end
        idleUntil("the first page", () -> list.getAdapter().getCount() >= 10 + 1);
        // Selecting the last adapter item, the footer, reaches the end of the list, which is what
        // loads the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil("the second page", () -> list.getAdapter().getCount() == 12 + 1);
        assertTrue(texts(list).contains("@李伟 请帮忙看看这例囊肿"));
        // Every at notice, from both pages, is now marked read.
        assertEquals(0, unreadKinds().stream().filter("at"::equals).count());

        // the session ended on the server: the list can't be had
        server.store.sessions.clear();
        MessageCommentActivity comments = launch(MessageCommentActivity.class,
                new Intent(app(), MessageCommentActivity.class).putExtra("msg_type", MessageCommentActivity.MSG_TYPE_CM));
        idleUntil("the failure", () -> texts(comments.getWindow().getDecorView()).contains("获取数据失败"));
        // The failed load leaves both comment notices unread.
        assertEquals(2, unreadKinds().stream().filter("comment"::equals).count());
    }

    /** An unread notice for 李伟 from the user. */
    private static JsonObject notice(String kind, long from) {
        // Kind-specific links such as post_id or slide_comment_id are added by the caller after
        // this returns.
        JsonObject notice = new JsonObject();
        notice.addProperty("user_id", 1);
        notice.addProperty("kind", kind);
        notice.addProperty("read", false);
        notice.addProperty("from_user_id", from);
        notice.addProperty("create_time", "2026-12-07 09:00:00");
        return notice;
    }

    /**
     * Gives one entry per unread notice of user 1, so a kind repeats once per notice, and tests
     * count the entries with filter.
     */
    private static List<String> unreadKinds() {
        return server.store.where("notices", n -> n.get("user_id").getAsLong() == 1 && !n.get("read").getAsBoolean())
                .stream().map(n -> n.get("kind").getAsString()).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Unlike unreadKinds, keeps each kind once, since only which kinds were read matters here.
     */
    private static List<String> kindsRead() {
        return server.store.where("notices", n -> n.get("user_id").getAsLong() == 1 && n.get("read").getAsBoolean())
                .stream().map(n -> n.get("kind").getAsString()).distinct().collect(java.util.stream.Collectors.toList());
    }

    /** The badge's number, or null when it is hidden. */
    private static String badge(Activity screen, int id) {
        TextView badge = screen.findViewById(id);
        // A hidden badge, not empty text, is the signal for no unread notices.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** A row of the list, bound as the list shows it. */
    private static View row(ListView list, int position) {
        // Binds a new view with no recycled one, so it reflects the adapter's data even for a row
        // that is not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the notice service that the home screen started for the signed-in user. */
    private static ServiceController<NoticeService> startedNoticeService() {
        Intent intent;
        // Drains the recorded service starts until one targets NoticeService; any other start it
        // passes over is consumed.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (NoticeService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
                return Robolectric.buildService(NoticeService.class, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the home screen started no notice service");
    }
}
