package com.lanvivio.yixueyingxiang.app.courseware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

// a screen tall enough to show the page's lists below its cover
@Config(qualifiers = "w360dp-h1280dp")
public class CourseWareDetailActivityTest extends StandInAppTest {
    @Test
    public void collectingPlayingAndSharingNeedASignIn() {
        CourseWareDetailActivity detail = open(3);
        // Each tap without a user must start the login screen; assertStarted takes that start off
        // the queue, so each check sees only its own.
        detail.findViewById(R.id.courseware_detail_lv_collect).performClick();
        assertStarted(LoginUtilActivity.class);
        detail.findViewById(R.id.courseware_detail_full_screen).performClick();
        assertStarted(LoginUtilActivity.class);
        detail.findViewById(R.id.courseware_detail_share).performClick();
        assertStarted(LoginUtilActivity.class);
        // One favorite and no shares are the store's starting state, so these counts show that
        // none of the three taps reached the server.
        assertTrue(server.store.all("slide_favorites").size() == 1 && server.store.all("slide_shares").isEmpty());
    }

    @Test
    public void collectingAndSharingACourseware() {
        signIn();
        CourseWareDetailActivity detail = open(3);
        TextView collect = detail.findViewById(R.id.courseware_detail_tv_collect);
        // its summary lists the department's other courseware
        assertTrue(texts(detail.getWindow().getDecorView()).contains("脑卒中的影像学评估"));
        // The first tap collects; the label changes to 已收藏 once the server has answered.
        detail.findViewById(R.id.courseware_detail_lv_collect).performClick();
        idleUntil("the courseware collected", () -> "已收藏".equals(collect.getText().toString()));
        // Only user 1's favorites are counted, since that is the signed-in user; favorites held by
        // others don't affect the check.
        List<JsonObject> mine = server.store.where("slide_favorites", f -> f.get("user_id").getAsLong() == 1);
        assertEquals(1, mine.size());
        assertEquals(3, mine.get(0).get("slide_id").getAsLong());
        // a second tap, past the screen's double-tap guard, cancels it
        idle(1100);
        detail.findViewById(R.id.courseware_detail_lv_collect).performClick();
        idleUntil("the collection cancelled", () -> "收藏".equals(collect.getText().toString()));
        assertTrue(server.store.where("slide_favorites", f -> f.get("user_id").getAsLong() == 1).isEmpty());

        // Sharing shows the dialog at once and records a share on the server.
        detail.findViewById(R.id.courseware_detail_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        idleUntil("the share recorded", () -> server.store.all("slide_shares").size() == 1);
        // the answer reaches the dialog
        idle(500);
        // The other target starts a chooser that wraps a text intent; its text must hold the
        // courseware's title and its /slides/3 path.
        share.findViewById(R.id.other).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("肝脏局灶性病变的MRI鉴别") && text.contains("/slides/3"));
    }

    @Test
    public void playingACoursewarePageByPage() {
        signIn();
        CourseWareDetailActivity detail = open(3);
        detail.findViewById(R.id.courseware_detail_full_screen).performClick();
        CourseWarePlayActivity play = nextScreen(CourseWarePlayActivity.class);
        TextView current = play.findViewById(R.id.courseware_paly_tv_current_page);
        // Courseware 3 has five pages, and the counter starts at 1.
        assertEquals("/5", ((TextView) play.findViewById(R.id.courseware_paly_tv_total_page)).getText().toString());
        // Going back from the first page keeps it at 1.
        play.findViewById(R.id.courseware_paly_btn_pre).performClick();
        assertEquals("1", current.getText().toString());
        play.findViewById(R.id.courseware_paly_btn_next).performClick();
        // Waits out the tap guard between the two next taps, so both count: 1 → 2 → 3.
        idle(1100);
        play.findViewById(R.id.courseware_paly_btn_next).performClick();
        assertEquals("3", current.getText().toString());
        ((SeekBar) play.findViewById(R.id.courseware_paly_seekbar)).setProgress(4);
        assertEquals("5", current.getText().toString());
        idle(1100);
        // Going forward from the last page keeps it at 5.
        play.findViewById(R.id.courseware_paly_btn_next).performClick();
        assertEquals("5", current.getText().toString());
    }

    @Test
    public void writingAndUpVotingComments() {
        signIn();
        // a comment-vote message opens the courseware by its id, on the comment tab
        SlideBean bean = new SlideBean();
        bean.setId(1);
        // A bean holding only an id is enough: the screen loads the rest itself and lands on the
        // comment tab, index 1.
        CourseWareDetailActivity.startActionNewTask(app(), bean);
        CourseWareDetailActivity detail = nextScreen(CourseWareDetailActivity.class);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.courseware_detail_viewpager)).getCurrentItem());
        ListView comments = detail.findViewById(R.id.comment_lv);
        // Comparing indexOf positions checks that the newer comment is listed above the older one.
        idleUntil("the comments, newest first", () -> texts(comments).contains("能否补充一下亚实性结节的处理？")
                && texts(comments).indexOf("能否补充一下亚实性结节的处理？") < texts(comments).indexOf("讲得很清楚，随访间隔一目了然。"));
        EditText input = detail.findViewById(R.id.edit_complaint);
        View send = detail.findViewById(R.id.send_message);
        // A comment made only of spaces is not sent, so the store still holds its two comments
        // after the wait.
        input.setText("   ");
        send.performClick();
        idle(300);
        assertEquals(2, server.store.all("slide_comments").size());
        input.setText("建议补充随访间隔表。");
        send.performClick();
        idleUntil("the new comment on top", () -> texts(comments).contains("建议补充随访间隔表。")
                && texts(comments).indexOf("建议补充随访间隔表。") < texts(comments).indexOf("能否补充一下亚实性结节的处理？"));
        // The new comment is stored as id 3, after the two already there.
        JsonObject written = server.store.find("slide_comments", 3);
        assertEquals("建议补充随访间隔表。", written.get("comment").getAsString());
        assertEquals(1, written.get("user_id").getAsLong());
        assertEquals("", input.getText().toString());

        // up-voting 王芳's comment, then taking the vote back
        View row = row(comments, "能否补充一下亚实性结节的处理？");
        row.findViewById(R.id.comment_item_praise_layout).performClick();
        idleUntil("the vote", () -> "1".equals(praise(comments, "能否补充一下亚实性结节的处理？")));
        assertEquals(1, server.store.find("slide_comments", 2).getAsJsonArray("up").size());
        // The row is looked up again instead of reusing row, because the ListView may rebind its
        // child views after the vote.
        row(comments, "能否补充一下亚实性结节的处理？").findViewById(R.id.comment_item_praise_layout).performClick();
        idleUntil("the vote taken back", () -> "0".equals(praise(comments, "能否补充一下亚实性结节的处理？")));
        assertEquals(0, server.store.find("slide_comments", 2).getAsJsonArray("up").size());
        // one's own comment takes no vote
        row(comments, "建议补充随访间隔表。").findViewById(R.id.comment_item_praise_layout).performClick();
        idle(300);
        assertEquals(0, written.getAsJsonArray("up").size());
    }

    @Test
    public void aDiseasesRecommendedCoursewareOpensTheChosenOne() {
        // A disease link opens its detail page; the courseware "more" entry only becomes visible
        // once that disease's courseware has loaded.
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://diseases/3")));
        DiseaseDetailActivity disease = nextScreen(DiseaseDetailActivity.class);
        View more = disease.findViewById(R.id.entry_detail_courseware_more);
        idleUntil("the disease's courseware", () -> more.isShown());
        more.performClick();
        CourseWareRecommendActivity recommend = nextScreen(CourseWareRecommendActivity.class);
        ListView list = recommend.findViewById(R.id.courseware_recommend_list);
        idleUntil("the recommended courseware", () -> texts(list).contains("肺癌TNM分期影像要点"));
        View row = row(list, "肺癌TNM分期影像要点");
        // performItemClick with the row's own position runs the list's item click listener, as a
        // tap on that row would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        CourseWareDetailActivity detail = nextScreen(CourseWareDetailActivity.class);
        idleUntil("the courseware's summary", () -> texts(detail.getWindow().getDecorView())
                .contains("结合第八版分期标准，讲解原发灶、淋巴结与远处转移的影像评估。"));
    }

    /** Opens a courseware by its id, as a link to it (yxyx://slides/<id>) does, and waits for its page. */
    private static CourseWareDetailActivity open(int id) {
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxyx://slides/" + id)));
        CourseWareDetailActivity detail = nextScreen(CourseWareDetailActivity.class);
        // The awaited title is read from the store for the given id; text on the collect label
        // shows that the favorite state has been set as well.
        String title = server.store.find("slides", id).get("title").getAsString();
        TextView collect = detail.findViewById(R.id.courseware_detail_tv_collect);
        idleUntil("the courseware's page", () -> texts(detail.getWindow().getDecorView()).contains(title)
                && collect.getText().length() > 0);
        return detail;
    }

    /**
     * Takes the next started screen and compares class names; when nothing was started the
     * comparison is with null, and the message shows the expected name.
     */
    private static void assertStarted(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /**
     * Returns the first on-screen row whose texts contain the text and fails the test otherwise;
     * rows scrolled off screen are not children and are not found.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the praise count shown in that row as a string, such as "0" or "1".
     */
    private static String praise(ListView list, String text) {
        return ((TextView) row(list, text).findViewById(R.id.comment_item_praise)).getText().toString();
    }
}
