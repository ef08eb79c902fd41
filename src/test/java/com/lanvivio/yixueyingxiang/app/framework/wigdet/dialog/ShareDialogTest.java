/*
 * Robolectric tests that tap through the share sheets of the post, courseware and challenge
 * screens and check what reaches Weibo and what feedback each screen shows. The sheet helper taps
 * a share button and returns the dialog it opened. The shareOnWeibo helper takes the request the
 * screen started for a result, runs the Weibo activity until it finishes, and hands that result
 * back. Each share needs a fresh sheet, because a tap on any option closes the sheet.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.mine.activity.WebPages;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.weibo.WeiboShareActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareDialogTest extends StandInAppTest {
    @Test
    public void aPostIsSharedToWeiboWhileWeChatIsNotInstalled() {
        signIn();
        PostsDetailsActivity details = launch(PostsDetailsActivity.class,
                new Intent(app(), PostsDetailsActivity.class).putExtra("posts_id", "1"));
        // Waits for the post title to be rendered, so the sheet shares loaded data.
        idleUntil("the post", () -> texts(details.getWindow().getDecorView()).contains("右肺上叶磨玻璃结节"));

        Dialog sheet = sheet(details, R.id.operation_post_share);
        sheet.findViewById(R.id.wechat).performClick();
        // Tapping WeChat still dismisses the sheet even though nothing can be shared.
        assertFalse(sheet.isShowing());
        snack(details, "未安装微信");

        // A new sheet is opened because the previous tap closed the old one.
        sheet(details, R.id.operation_post_share).findViewById(R.id.weibo).performClick();
        WeiboMultiMessage message = shareOnWeibo(details);
        assertEquals("右肺上叶磨玻璃结节", message.textObject.text);
        assertNotNull("the post's picture, from the server", message.imageObject);
        snack(details, "分享成功");

        // Only the next share is cancelled, so the screen should report a cancel instead of
        // success.
        WbShareHandler.setNextOutcome(WbShareHandler.Outcome.CANCEL);
        sheet(details, R.id.operation_post_share).findViewById(R.id.weibo).performClick();
        shareOnWeibo(details);
        shows(details, "分享取消");
    }

    @Test
    public void coursewareIsSharedOnceTheServerGaveItsTextAndAChallengeWithALinkToItsPage() {
        signIn();
        SlideBean slide = new SlideBean();
        slide.setId(3);
        CourseWareDetailActivity courseware = launch(CourseWareDetailActivity.class,
                new Intent(app(), CourseWareDetailActivity.class).putExtra("selected_slideBean", slide));
        idleUntil("the courseware", () -> texts(courseware.getWindow().getDecorView()).contains("肝脏局灶性病变的MRI鉴别"));
        // Clears earlier starts so the assertNull below sees only what the early tap started.
        shadowOf(app()).clearNextStartedActivities();
        // a tap before the server's answer only closes the sheet
        sheet(courseware, R.id.courseware_detail_share).findViewById(R.id.weibo).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The tap is recorded once on the server even though nothing is shared yet; sharing below
        // waits until that record exists.
        idleUntil("the share recorded", () -> server.store.all("slide_shares").size() == 1);
        idle(100);
        sheet(courseware, R.id.courseware_detail_share).findViewById(R.id.moments).performClick();
        snack(courseware, "未安装微信");
        sheet(courseware, R.id.courseware_detail_share).findViewById(R.id.weibo).performClick();
        String text = shareOnWeibo(courseware).textObject.text;
        // The link must point at the local server's port and at slide id 3, which was set on the
        // bean passed in the intent.
        assertTrue(text, text.contains("肝脏局灶性病变的MRI鉴别") && text.contains("http://127.0.0.1:" + server.port() + "/slides/3"));
        shows(courseware, "分享成功");

        ChallengeDetailActivity challenge = launch(ChallengeDetailActivity.class,
                new Intent(app(), ChallengeDetailActivity.class).putExtra("challenge_posts_id", 6));
        // its questions and its details come in two answers, in either order
        idleUntil("the challenge", () -> texts(challenge.getWindow().getDecorView()).containsAll(
                Arrays.asList("肝细胞癌", "男，50岁，乙肝病史20年，增强CT所见。")));
        sheet(challenge, R.id.header_rightview).findViewById(R.id.weibo).performClick();
        text = shareOnWeibo(challenge).textObject.text;
        // Pattern.quote makes characters such as '.' or '?' in the share prefix match literally;
        // the 6 is the challenge id from the intent extra.
        Matcher link = Pattern.compile(Pattern.quote(Urls.SHARE_CHALLENGE) + "6").matcher(text);
        assertTrue(text, text.contains("肝内低密度灶") && link.find());
        // Fetches the matched link and checks that the page it serves contains the same text.
        assertTrue(WebPages.get(link.group()).contains("肝内低密度灶"));
    }

    /** Opens the share sheet of the screen. */
    private static Dialog sheet(Activity screen, int shareButton) {
        tap(screen.findViewById(shareButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        return sheet;
    }

    /** Runs the Weibo share that the screen started, hands its result back, and returns the message shared. */
    private static WeiboMultiMessage shareOnWeibo(Activity from) {
        // Takes the oldest start-for-result the screen queued, which must be the Weibo activity.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(WeiboShareActivity.class.getName(), request.intent.getComponent().getClassName());
        List<WeiboMultiMessage> shared = WbShareHandler.getSharedMessages();
        // The count from before the share lets the check below prove that exactly one message was
        // added.
        int before = shared.size();
        WeiboShareActivity weibo = Robolectric.buildActivity(WeiboShareActivity.class, request.intent).setup().get();
        // The share is only complete once the Weibo activity finishes itself.
        idleUntil("the Weibo share", weibo::isFinishing);
        assertEquals(before + 1, shared.size());
        // Delivers the Weibo activity's result code and intent to the originating screen, so it
        // can show its success or cancel message.
        shadowOf(from).receiveResult(request.intent, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        // The newest entry is the one this share added.
        return shared.get(shared.size() - 1);
    }
}
