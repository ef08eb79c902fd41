package com.lanvivio.yixueyingxiang.app.video.activity;

import static com.lanvivio.yixueyingxiang.app.courseware.fragment.CourseWareFragment2Test.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

// a screen tall enough to show the pages below the player
@Config(qualifiers = "w360dp-h1280dp")
public class VideoDetailActivityTest extends StandInAppTest {
    @Test
    public void aListedVideoPlaysWithItsSummaryUnlessItIsPaid() {
        signIn();
        // Opens the home screen's video tab through a helper of another test and returns the
        // screen that holds it.
        OtherActivity other = openTab(R.id.fragment_home_video);
        RecyclerView list = other.findViewById(R.id.fragment_video_video);
        idleUntil("the newest video", () -> texts(list).contains("脊柱外伤的影像分型"));
        // The first row is the newest video, which the checks below show to be video 12.
        list.getChildAt(0).findViewById(R.id.video_video_image).performClick();
        VideoDetailActivity detail = nextScreen(VideoDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // its summary and the related videos of its department
        idleUntil("the video's page", () -> texts(page).contains("赵明：脊柱外伤的影像分型的读片要点与病例讨论。")
                && texts(page).contains("肺部感染的CT表现"));
        assertEquals("脊柱外伤的影像分型", ((TextView) detail.findViewById(R.id.header_center_title)).getText().toString());
        ShadowVideoView player = shadowOf((VideoView) detail.findViewById(R.id.video_detail_player));
        // The player's URI points at the test server's port and at the media path of video 12.
        assertEquals(server.port(), Uri.parse(player.getVideoURIString()).getPort());
        assertEquals("/media/video-12.mp4", Uri.parse(player.getVideoURIString()).getPath());
        // START means playback began as soon as the page opened.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The store's play count for video 12, read after this one opening.
        assertEquals(506, server.store.find("videos", 12).get("play_count").getAsInt());

        // collecting it on its page shows in the list too
        TextView collect = detail.findViewById(R.id.video_summary_collect);
        collect.performClick();
        // Waits for both the count text and the selected state, since both change only after the
        // server answers.
        idleUntil("the video collected", () -> "1".equals(collect.getText().toString()) && collect.isSelected());
        assertEquals(1, server.store.where("video_favorites", f -> f.get("video_id").getAsLong() == 12).size());
        detail.finish();
        idle(100);
        // After the detail screen closes, the list row shows the same count, so the list reflects
        // a change made on another screen.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.operation_video_collect)).getText().toString());

        // a paid video asks to be watched elsewhere and is not played
        list.getChildAt(1).findViewById(R.id.video_video_image).performClick();
        VideoDetailActivity paid = nextScreen(VideoDetailActivity.class);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(texts(tip.getWindow().getDecorView()).contains("该视频为付费视频，暂不能在此观看"));
        // No URI was ever given to the player, so nothing was played.
        assertNull(shadowOf((VideoView) paid.findViewById(R.id.video_detail_player)).getVideoURIString());

        // the list's comment button opens the page on its comments
        list.getChildAt(0).findViewById(R.id.operation_video_comment).performClick();
        VideoDetailActivity comments = nextScreen(VideoDetailActivity.class);
        ViewPager pages = comments.findViewById(R.id.video_detail_viewpager);
        idleUntil("the comment page", () -> pages.getAdapter() != null && pages.getCurrentItem() == 1);
    }

    @Test
    public void writingAndUpVotingCommentsOnAVideo() {
        // Not signed in yet in this part of the test.
        VideoDetailActivity detail = open(2);
        EditText input = detail.findViewById(R.id.video_detail_edit);
        View send = detail.findViewById(R.id.video_detail_send);
        ListView comments = detail.findViewById(R.id.comment_lv);
        input.setText("很有帮助");
        send.performClick();
        // Sending while signed out starts sign-in instead of posting; the store still holds only
        // the two existing comments.
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        row(comments, "病例很典型，谢谢老师。").findViewById(R.id.comment_item_praise_layout).performClick();
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.store.all("video_comments").size());
        // its page's collect button asks the server at once, which refuses without a session
        detail.findViewById(R.id.video_summary_collect).performClick();
        idleUntil("the refusal", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.all("video_favorites").size());

        signIn();
        // Opened anew after signing in, with fresh views looked up below.
        detail = open(2);
        EditText signedInput = detail.findViewById(R.id.video_detail_edit);
        View signedSend = detail.findViewById(R.id.video_detail_send);
        ListView list = detail.findViewById(R.id.comment_lv);
        // A comment of spaces only: after the wait, the store still has two comments, so nothing
        // was posted.
        signedInput.setText("   ");
        signedSend.performClick();
        idle(300);
        assertEquals(2, server.store.all("video_comments").size());
        signedInput.setText("多期增强的对照很直观。");
        signedSend.performClick();
        // Compares the positions of the two texts in the list's combined text, so the new comment
        // must be shown above the older one.
        idleUntil("the new comment on top", () -> texts(list).contains("多期增强的对照很直观。")
                && texts(list).indexOf("多期增强的对照很直观。") < texts(list).indexOf("磨玻璃影的鉴别讲得透彻。"));
        // The new comment is stored with id 3 and belongs to the signed-in user, 1.
        assertEquals(1, server.store.find("video_comments", 3).get("user_id").getAsLong());
        // The input is emptied once the comment is posted.
        assertEquals("", signedInput.getText().toString());

        // 王芳's comment has 张敏's vote; 李伟 adds his, then takes it back
        row(list, "病例很典型，谢谢老师。").findViewById(R.id.comment_item_praise_layout).performClick();
        idleUntil("the vote", () -> "2".equals(praise(list, "病例很典型，谢谢老师。")));
        assertEquals(2, server.store.find("video_comments", 1).getAsJsonArray("up").size());
        row(list, "病例很典型，谢谢老师。").findViewById(R.id.comment_item_praise_layout).performClick();
        idleUntil("the vote taken back", () -> "1".equals(praise(list, "病例很典型，谢谢老师。")));
        // After the vote is withdrawn, the one left in the up array is user 2's.
        assertEquals(2, server.store.find("video_comments", 1).getAsJsonArray("up").get(0).getAsLong());
    }

    @Test
    public void aVideosRelatedPostsOpenThePost() {
        VideoDetailActivity detail = open(3);
        detail.findViewById(R.id.fragment_video_summary_related).performClick();
        VideoRelatedActivity related = nextScreen(VideoRelatedActivity.class);
        RecyclerView posts = related.findViewById(R.id.video_related_recycler);
        // the first page, then the end of the list from the later pages' answer
        idleUntil("the related posts", () -> texts(posts).contains("肝脏多发囊肿超声表现")
                && texts(posts).contains("急性阑尾炎CT征象") && texts(posts).contains("没有更多了"));
        posts.getChildAt(0).performClick();
        assertEquals(PostsDetailsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a video by its id, as a link to it (yxyx://new_video/<id>) does, on its comment page. */
    private static VideoDetailActivity open(int id) {
        // The browser screen hands the link on; nextScreen then takes the detail screen it
        // started.
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://new_video/" + id)));
        VideoDetailActivity detail = nextScreen(VideoDetailActivity.class);
        String subject = server.store.find("videos", id).get("subject").getAsString();
        TextView title = detail.findViewById(R.id.header_center_title);
        // The tab lookup returns null until the indicator has been built, so the wait covers both
        // the title and the tab.
        idleUntil("the video's page", () -> subject.equals(title.getText().toString()) && tab(detail, "评论") != null);
        tab(detail, "评论").performClick();
        // When the store holds no comments for this video there is nothing to wait for; otherwise
        // it waits until the list shows more than one child.
        idleUntil("the comments", () -> server.store.where("video_comments", c -> c.get("video_id").getAsLong() == id).isEmpty()
                || ((ListView) detail.findViewById(R.id.comment_lv)).getChildCount() > 1);
        return detail;
    }

    private static View tab(VideoDetailActivity detail, String title) {
        // Searches the indicator's touchable views for the first TextView whose text equals the
        // title.
        for (View view : detail.findViewById(R.id.video_detail_indicator).getTouchables()) {
            if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails at once, naming the missing text, rather than returning null to the caller.
        throw new AssertionError("no row " + text);
    }

    private static String praise(ListView list, String text) {
        // The text of the praise counter in the row that contains the given comment.
        return ((TextView) row(list, text).findViewById(R.id.comment_item_praise)).getText().toString();
    }
}
