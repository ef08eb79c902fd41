/*
 * Tests the challenge list in OtherActivity's challenge tab: reaching it from the home screen,
 * narrowing it by department and reordering it with the sort menu. It also covers the collect
 * button's login check, its toggle and a failed collect. The helpers read row titles by adapter
 * position, open a spinner menu's popup and tap the matching item, and count favorite rows in the
 * server's store, which the collect test checks after each click.
 */
package com.lanvivio.yixueyingxiang.app.challenge.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ChallengeFragment2Test extends StandInAppTest {
    @Test
    public void homeEntryListsTheChallengesAndTheDepartmentMenuFiltersThem() {
        HomeActivity home = launch(HomeActivity.class);
        // The challenge entry is looked up until it exists, because it may not be there right
        // after the home screen launches.
        idleUntil("the home header", () -> home.findViewById(R.id.fragment_home_challenge) != null);
        home.findViewById(R.id.fragment_home_challenge).performClick();
        OtherActivity other = nextScreen(OtherActivity.class);
        // newest first, with the topic challenges in the strip above
        idleUntil("the list", () -> "肝内低密度灶".equals(title(other, 0)));
        assertTrue(texts(other.findViewById(R.id.fragment_challenge_topic)).contains("纵隔增宽的鉴别"));

        choose(other, R.id.spinner_menu_right, "胸部");
        idleUntil("the chest challenges", () -> "纵隔增宽的鉴别".equals(title(other, 0)));
        assertEquals(Arrays.asList("纵隔增宽的鉴别", "右肺上叶结节：良性还是恶性？"), Arrays.asList(title(other, 0), title(other, 1)));
        // Exactly two chest challenges: position 2 has no holder, so title returns null.
        assertNull(title(other, 2));
    }

    @Test
    public void sortMenuPutsTheMostTakenOrTheOldestFirst() {
        OtherActivity other = launchChallengeTab();
        choose(other, R.id.spinner_menu_left, "热门程度");
        // three users took the knee challenge, two the liver one
        idleUntil("the most taken first", () -> "膝关节外伤后的X线片".equals(title(other, 0)));
        assertEquals("肝内低密度灶", title(other, 1));
        choose(other, R.id.spinner_menu_left, "怀旧经典");
        idleUntil("the oldest first", () -> "右肺上叶结节：良性还是恶性？".equals(title(other, 0)));
    }

    @Test
    public void collectingNeedsALoginThenTogglesTheFavoriteOnTheServer() {
        OtherActivity other = launchChallengeTab();
        // not signed in: the login screen comes first and nothing is collected
        collectButton(other).performClick();
        idle(100);
        assertEquals(LoginUtilActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // favoritesOf reads the server's store directly, so 0 shows that no collect reached the
        // server, not just that the button stayed unchanged.
        assertEquals(0, favoritesOf(1, 6));

        signIn();
        idle(300);
        collectButton(other).performClick();
        idleUntil("the collect", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The button's text is the challenge's favorite count, and its selected state marks the
        // user's own favorite: one click gives "1" and selected, the next gives "0".
        assertEquals("1", collectButton(other).getText().toString());
        assertTrue(collectButton(other).isSelected());
        assertEquals(1, favoritesOf(1, 6));

        collectButton(other).performClick();
        idleUntil("the uncollect", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", collectButton(other).getText().toString());
        assertEquals(0, favoritesOf(1, 6));

        // a session the server no longer knows: the collect fails and the row stays as it was
        server.store.sessions.clear();
        collectButton(other).performClick();
        idleUntil("the failure", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", collectButton(other).getText().toString());
        assertEquals(0, favoritesOf(1, 6));
    }

    /** The challenge tab, as home's challenge entry opens it. */
    private static OtherActivity launchChallengeTab() {
        OtherActivity other = launch(OtherActivity.class,
                new Intent(app(), OtherActivity.class).putExtra("other_type", OtherActivity.CHALLENGE));
        // Waits for row 0 so that every caller starts from a loaded list in its default order.
        idleUntil("the list", () -> title(other, 0) != null);
        return other;
    }

    private static RecyclerView list(OtherActivity other) {
        return other.findViewById(R.id.fragment_challenge_challenge);
    }

    /** The title in the list's row at the position, or null. */
    private static String title(OtherActivity other, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder,
        // including positions past the end of the list.
        RecyclerView.ViewHolder holder = list(other).findViewHolderForAdapterPosition(position);
        TextView title = holder == null ? null : holder.itemView.findViewById(R.id.fragment_challenge_desc);
        return title == null ? null : title.getText().toString();
    }

    /** The collect button of the first row (肝内低密度灶, challenge 6). */
    private static TextView collectButton(OtherActivity other) {
        // Always reads row 0, so the list must still be in its default order (newest first)
        // whenever this is called.
        return list(other).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.operation_challenge_collect);
    }

    /** Opens the spinner's menu and picks the item, as a user taps them. */
    private static void choose(OtherActivity other, int menu, String item) {
        // The menu id is looked up inside the spinner bar, which tells the left sort menu apart
        // from the right department menu.
        other.findViewById(R.id.fragment_challenge_spinner).findViewById(menu).performClick();
        // The popup must be showing and already list the item, so a popup that is still empty or
        // left over from an earlier menu is not used.
        idleUntil("the menu", () -> shadowOf(app()).getLatestPopupWindow() != null
                && shadowOf(app()).getLatestPopupWindow().isShowing()
                && texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains(item));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.popup_recycler_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            // texts matches whole texts, so only a child holding exactly the item's text is
            // clicked; two equal items would both be clicked.
            if (texts(items.getChildAt(i)).contains(item)) {
                items.getChildAt(i).performClick();
            }
        }
        // Waiting for the popup to close keeps the next action from landing on the menu.
        idleUntil("the menu to close", () -> !popup.isShowing());
    }

    private static int favoritesOf(long userId, long challengeId) {
        // Counts rows rather than checking that one exists, so a duplicate favorite would show up
        // as 2.
        return server.store.where("challenge_favorites", f -> f.get("user_id").getAsLong() == userId
                && f.get("challenge_id").getAsLong() == challengeId).size();
    }
}
