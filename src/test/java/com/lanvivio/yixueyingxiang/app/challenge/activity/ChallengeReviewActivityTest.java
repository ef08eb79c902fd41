/*
 * Follows a challenge that the signed-in user has already taken, from the challenge tab to its
 * review. It checks how the correct choice and the user's wrong choice are marked, then shares the
 * review to another app. It then downloads the shared link to check that the page shows the
 * challenge and its questions without the explanation. fetch reads a URL's whole body as UTF-8.
 */
package com.lanvivio.yixueyingxiang.app.challenge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChallengeReviewActivityTest extends StandInAppTest {
    @Test
    public void aTakenChallengeOpensItsReviewWhichSharesALinkToItsQuestions() throws IOException {
        signIn();
        OtherActivity other = launch(OtherActivity.class,
                new Intent(app(), OtherActivity.class).putExtra("other_type", OtherActivity.CHALLENGE));
        RecyclerView list = other.findViewById(R.id.fragment_challenge_challenge);
        // 李伟 took the knee challenge (and chose 髌骨): its row opens the review
        idleUntil("the list", () -> list.findViewHolderForAdapterPosition(2) != null
                && texts(list.findViewHolderForAdapterPosition(2).itemView).contains("膝关节外伤后的X线片"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ChallengeReviewActivity review = nextScreen(ChallengeReviewActivity.class);
        View root = review.getWindow().getDecorView();
        idleUntil("the review", () -> texts(root).contains("解答：骨折线累及外侧胫骨平台。"));

        // the right choice is highlighted; the user's wrong choice carries the cross
        View right = ChallengeDetailActivityTest.withText(root, "外侧胫骨平台");
        View chosen = ChallengeDetailActivityTest.withText(root, "髌骨");
        assertTrue(right.isSelected());
        assertFalse(chosen.isSelected());
        // The cross is looked up in the chosen option's parent, so the icon must sit in the same
        // row layout as the option's text view.
        ImageView mark = ((View) chosen.getParent()).findViewById(R.id.challenge_choice_no);
        assertEquals(R.drawable.icon_challenge_choice_error, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // share to another app: the text carries the link of the challenge's page
        review.findViewById(R.id.header_rightview).performClick();
        idle(100);
        Dialog share = ShadowDialog.getLatestDialog();
        // The dialog's R.id.other entry starts a chooser, and the shared text is in the EXTRA_TEXT
        // of the intent that the chooser wraps as EXTRA_INTENT.
        share.findViewById(R.id.other).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Matches "http" followed by non-space characters up to imagechallenge_id=4, so the knee
        // challenge's id 4 must end the matched part of the link.
        Matcher link = Pattern.compile("http\\S+imagechallenge_id=4").matcher(text);
        assertTrue(text, link.find());
        // the page shows the challenge and its questions, but not the answers
        String page = fetch(link.group());
        assertTrue(page, page.contains("膝关节外伤后的X线片") && page.contains("骨折累及哪个部位？") && page.contains("髌骨"));
        assertFalse(page.contains("骨折线累及外侧胫骨平台"));
    }

    private static String fetch(String address) throws IOException {
        // try-with-resources closes the stream even when reading fails, and transferTo copies
        // until the end of the stream.
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
