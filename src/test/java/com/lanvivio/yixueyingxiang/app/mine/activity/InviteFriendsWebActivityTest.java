/*
 * Checks the invite-friends web screen reached from the home screen's user tab: the page it loads,
 * the link it hands to the browser screen, and the share dialog. openInvitation repeats the user's
 * taps, and page looks up the HTML recorded in WebPages for the WebView's last loaded URL. The
 * signed-in test follows the user's invitation code into the shared text and the page that text
 * links to. The signed-out test checks that both the page and the share attempt ask for a sign-in,
 * and that picking a channel then starts nothing.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class InviteFriendsWebActivityTest extends StandInAppTest {

    /**
     * Opens the screen through the home screen's taps, so the test also covers the wiring that
     * leads to it.
     */
    private static InviteFriendsWebActivity openInvitation() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_user).performClick();
        home.findViewById(R.id.fragment_user_invite).performClick();
        return nextScreen(InviteFriendsWebActivity.class);
    }

    private static String page(InviteFriendsWebActivity invite) {
        return WebPages.get(shadowOf((WebView) invite.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void inviteFriendsShowsTheUsersInvitationsAndSharesTheirLink() {
        signIn();
        InviteFriendsWebActivity invite = openInvitation();
        String page = page(invite);
        assertTrue(page.contains("我的邀请码：YX0001"));
        assertTrue(page.contains("已邀请1人"));

        // the details link leaves the page for the browser screen
        WebView web = invite.findViewById(R.id.webview);
        assertTrue(page.contains("href=\"" + Urls.INVITE_FRIENDS_DETAILS + "\""));
        // A true result means the WebView does not load the details URL itself; the screen opens
        // BrowserActivity instead, which nextScreen then expects.
        assertTrue(invite.shouldOverrideUrlLoading(web, Urls.INVITE_FRIENDS_DETAILS));
        nextScreen(BrowserActivity.class);
        assertTrue(WebPages.get(Urls.INVITE_FRIENDS_DETAILS).contains("王芳 2026-12-02 已完善资料"));

        // sharing sends the user's own link, which opens the invitation of the user
        invite.findViewById(R.id.to_complete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        // The share message is not ready at the click, so the test polls the private field
        // mShareMessage; tapping a channel before it is set would leave nothing to share.
        idleUntil("the share message", () -> ReflectionHelpers.getField(invite, "mShareMessage") != null);
        dialog.findViewById(R.id.other).performClick();
        // The generic channel starts a chooser whose wrapped EXTRA_INTENT carries the text, and
        // that text must end with the invite URL followed by the user's code.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = Urls.INVITE_FRIENDS_URL + "YX0001";
        assertTrue(text, text.endsWith(link));
        assertTrue(WebPages.get(link).contains("李伟邀请你加入医学影像"));
    }

    @Test
    public void withoutSigningInTheInvitationAsksToSignInFirst() {
        InviteFriendsWebActivity invite = openInvitation();
        assertTrue(page(invite).contains("请先登录"));
        invite.findViewById(R.id.to_complete).performClick();
        idleUntil("the reason", () -> texts(invite.getWindow().getDecorView()).contains("请先登录"));
        // nothing to share: a tap on a channel only closes the dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.other).performClick();
        // No started activity shows that the channel tap only closed the dialog.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
