/*
 * Drives the global search screen as a user would: types a word, confirms it, moves the pager to
 * its third page and waits until that page's challenge list shows only one expected title. The
 * challenge fragment is found among the activity's fragments. Its titles are read from the rows
 * the RecyclerView has laid out, so only bound rows count.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.GlobalSearchActivity2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchChallengeFragment2Test extends StandInAppTest {
    @Test
    public void globalSearchListsTheChallengesWithTheWord() {
        // as home's search box opens it: no word yet
        GlobalSearchActivity2 search = launch(GlobalSearchActivity2.class,
                new Intent(app(), GlobalSearchActivity2.class).putExtra("search_key", ""));
        ((EditText) search.findViewById(R.id.common_search_edt_box)).setText("腹痛");
        search.findViewById(R.id.common_search_iv_confirm).performClick();
        ((ViewPager) search.findViewById(R.id.global_search_view_pager)).setCurrentItem(2);
        // A short idle lets the pager settle on the third page before the fragment manager's
        // fragments are searched.
        idle(100);
        SearchChallengeFragment2 challenges = null;
        // If more than one fragment matches, the last one wins.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchChallengeFragment2) {
                challenges = (SearchChallengeFragment2) fragment;
            }
        }
        RecyclerView list = challenges.getView().findViewById(R.id.search_post_listview);
        // only the challenge whose title and description hold the word
        idleUntil("the found challenge", () -> titles(list).equals(Collections.singletonList("右下腹痛的CT诊断")));
    }

    /**
     * Gathers the texts under each laid-out row's fragment_challenge_desc view, in row order; rows
     * without that view add nothing.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.fragment_challenge_desc) != null) {
                titles.addAll(texts(list.getChildAt(i).findViewById(R.id.fragment_challenge_desc)));
            }
        }
        return titles;
    }
}
