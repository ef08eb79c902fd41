/*
 * Exercises taking an image challenge. It opens the challenge from the challenge tab, picks
 * answers, submits, and then checks the answer row stored on the server, the score screen's rank
 * text and accuracy ring, and the review reached from it. Submitting is gated on a login and on
 * every question being answered. A detail or review screen that failed to load must start nothing
 * when its share button is tapped. withText, which the review test reuses, finds the visible text
 * view whose whole text matches.
 */
package com.lanvivio.yixueyingxiang.app.challenge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CircleSeekbar;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;

import org.junit.Test;

import java.util.List;

public class ChallengeDetailActivityTest extends StandInAppTest {
    @Test
    public void takingAChallengeFromTheListMarksTheAnswersAndShowsTheScore() {
        signIn();
        OtherActivity other = launch(OtherActivity.class,
                new Intent(app(), OtherActivity.class).putExtra("other_type", OtherActivity.CHALLENGE));
        RecyclerView list = other.findViewById(R.id.fragment_challenge_challenge);
        idleUntil("the list", () -> list.findViewHolderForAdapterPosition(0) != null
                && texts(list.findViewHolderForAdapterPosition(0).itemView).contains("肝内低密度灶"));
        // Row 0 is the liver challenge, whose id must be 6 for the answerOf lookup below.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChallengeDetailActivity detail = nextScreen(ChallengeDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        idleUntil("the questions", () -> texts(root).contains("肝细胞癌"));

        // one right (肝细胞癌) and one wrong (癌胚抗原) of two
        withText(root, "肝细胞癌").performClick();
        withText(root, "癌胚抗原").performClick();
        detail.findViewById(R.id.challenge_detail_submit).performClick();
        // The score screen starts only after the submit has been handled, so the test waits for
        // any queued started activity before taking it.
        idleUntil("the score screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        ScoreActivity2 score = nextScreen(ScoreActivity2.class);
        JsonObject stored = answerOf(1, 6);
        // Answers are stored under the question id as a string key, with the chosen option's id as
        // the value: question 8 got option 19 and question 9 got option 21.
        assertEquals(19, stored.getAsJsonObject("answers").get("8").getAsInt());
        assertEquals(21, stored.getAsJsonObject("answers").get("9").getAsInt());

        // 50% beats one (0%) of the three takers, behind one (100%)
        TextView rank = score.findViewById(R.id.challenge_score_rank_pct);
        // One of three takers is 33.3%, which the text must show as the whole number 33.
        idleUntil("the score", () -> rank.getText().toString().equals("你击败了33%的医学影像用户"));
        CircleSeekbar progress = score.findViewById(R.id.challenge_score_progress);
        // The ring's progress is the accuracy as a whole percent: 1 right of 2 questions gives 50.
        idleUntil("the accuracy ring", () -> progress.getProgress() == 50);

        score.findViewById(R.id.challenge_score_check_answer).performClick();
        ChallengeReviewActivity review = nextScreen(ChallengeReviewActivity.class);
        idleUntil("the review", () -> texts(review.getWindow().getDecorView()).contains("解答：甲胎蛋白是肝细胞癌的常用随访指标。"));
    }

    @Test
    public void submittingNeedsALoginAndAnAnswerToEveryQuestion() {
        // Launched directly, with the id as an int extra and no sign-in, so that the first submit
        // runs while logged out.
        ChallengeDetailActivity detail = launch(ChallengeDetailActivity.class,
                new Intent(app(), ChallengeDetailActivity.class).putExtra("challenge_posts_id", 6));
        View root = detail.getWindow().getDecorView();
        idleUntil("the questions", () -> texts(root).contains("肝细胞癌"));
        withText(root, "肝细胞癌").performClick();

        // not signed in: the login screen comes first
        tap(detail.findViewById(R.id.challenge_detail_submit));
        idle(100);
        // Only one choice was made here, yet the login screen is what starts, so the login check
        // must come before the check for unanswered questions.
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // signed in, with the second question unanswered: nothing is sent
        signIn();
        tap(detail.findViewById(R.id.challenge_detail_submit));
        idleUntil("the prompt", () -> texts(root).contains("还有题未作答"));
        // The extra wait gives any request the submit might have sent time to arrive before the
        // test checks that no answer row exists for user 1 and challenge 6, and that the screen
        // stayed open.
        idle(300);
        assertNull(answerOf(1, 6));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aChallengeOrReviewThatDidNotLoadSharesNothing() {
        signIn();
        // no challenge 99; 李伟 hasn't taken challenge 6, so its review is refused
        ChallengeDetailActivity detail = launch(ChallengeDetailActivity.class,
                new Intent(app(), ChallengeDetailActivity.class).putExtra("challenge_posts_id", 99));
        ChallengeReviewActivity review = launch(ChallengeReviewActivity.class,
                new Intent(app(), ChallengeReviewActivity.class).putExtra("challenge_posts_id", 6));
        idleUntilLoaded();
        tap(detail.findViewById(R.id.header_rightview));
        tap(review.findViewById(R.id.header_rightview));
        idle(100);
        // One null read covers both taps: neither the failed detail nor the refused review may
        // queue a share chooser or any other screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(detail.isFinishing() || review.isFinishing());
    }

    private static JsonObject answerOf(long userId, long challengeId) {
        List<JsonObject> found = server.store.where("challenge_answers", a -> a.get("user_id").getAsLong() == userId
                && a.get("challenge_id").getAsLong() == challengeId);
        // Only the first matching row is returned, so a duplicate answer for the same user and
        // challenge would go unnoticed here.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown text view with the text, under the view. */
    static View withText(View view, String text) {
        // A match must be visible and its whole text must be equal, so hidden views or views whose
        // text only contains the string are passed over.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The parent is checked before its children, and children in index order, so the first
        // match in this depth-first walk wins; the result is null when none matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
