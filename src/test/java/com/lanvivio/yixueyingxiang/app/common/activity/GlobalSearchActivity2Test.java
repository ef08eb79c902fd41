/*
 * Tests global search as reached from the home screen's search box: the hot words, the suggestions
 * shown for the typed text, the four result tabs and the screens their first rows open, and the
 * search rows recorded on the server. results finds a tab's fragment among those attached to the
 * activity and returns its list once the list shows a given text. openFirst clicks row 0 and
 * returns the intent that click started. The third test also checks that a blank word is refused,
 * and that tapping a hot word moves it up the ranking.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchChallengeFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchPostFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchSlideFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchVideoFragment2;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;

import org.junit.Test;

import java.util.List;

public class GlobalSearchActivity2Test extends StandInAppTest {
    /** The search screen, opened from the home screen's search box. */
    private static GlobalSearchActivity2 openSearch() {
        HomeActivity home = launch(HomeActivity.class);
        // Clears what launching the home screen started, so the activity left for nextScreen is
        // the one the search box click opens.
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.fragment_home_search).performClick();
        return nextScreen(GlobalSearchActivity2.class);
    }

    private static List<String> hotWords(GlobalSearchActivity2 search) {
        View tags = search.findViewById(R.id.search_history_flow_layout_hot);
        // The flow layout fills only after the hot words load, so this waits until it shows any
        // text.
        idleUntil("the hot words", () -> !texts(tags).isEmpty());
        return texts(tags);
    }

    private static RecyclerView results(GlobalSearchActivity2 search, Class<? extends Fragment> tab, String text) {
        return results(search, tab, R.id.search_post_listview, text);
    }

    /** The result list of the tab's fragment, once it shows the text. */
    private static RecyclerView results(GlobalSearchActivity2 search, Class<? extends Fragment> tab, int listId, String text) {
        // A one-element array lets the lambda keep the list it found, since a lambda cannot assign
        // a local variable.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(text + " in " + tab.getSimpleName(), () -> {
            // The fragments are scanned again on each check, because a tab's fragment or its view
            // may only appear after the pager reaches it; the last match found wins.
            for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(listId);
                }
            }
            return list[0] != null && texts(list[0]).contains(text);
        });
        return list[0];
    }

    private static Intent openFirst(RecyclerView list) {
        shadowOf(app()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static ListView tips(GlobalSearchActivity2 search) {
        ViewGroup overlay = search.findViewById(R.id.global_search_overlay_container);
        // The tip list lives in the overlay's first child, so the overlay must have a child
        // whenever this is called.
        return overlay.getChildAt(0).findViewById(R.id.search_history_list);
    }

    @Test
    public void aDiseaseSuggestedForTheTypedWordFindsItsPostWhichOpens() {
        GlobalSearchActivity2 search = openSearch();
        // the words searched most, then the most recent of those searched as often
        assertEquals(List.of("肺结节", "骨折", "脑出血", "阑尾炎"), hotWords(search));

        ((EditText) search.findViewById(R.id.common_search_edt_box)).setText("阑尾");
        idleUntil("the suggestions", () -> texts(tips(search)).contains("阑尾炎"));
        ListView tips = tips(search);
        tips.performItemClick(tips.getChildAt(0), 0, 0);
        // Tapping suggestion 0 searches for the suggestion, and the post tab must then list the
        // matching CT post.
        RecyclerView posts = results(search, SearchPostFragment2.class, "急性阑尾炎CT征象");

        Intent detail = openFirst(posts);
        assertEquals(PostsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("posts_id"));
        // the search counts for the hot words
        assertEquals(2, server.store.where("searches", s -> s.get("term").getAsString().equals("阑尾炎")).size());
    }

    @Test
    public void aWordIsSearchedInPostsVideosChallengesAndCoursewareEachOpeningItsPage() {
        GlobalSearchActivity2 search = openSearch();
        ((EditText) search.findViewById(R.id.common_search_edt_box)).setText("结节");
        search.findViewById(R.id.common_search_iv_confirm).performClick();
        assertEquals("1", openFirst(results(search, SearchPostFragment2.class, "右肺上叶磨玻璃结节"))
                .getStringExtra("posts_id"));

        ViewPager pager = search.findViewById(R.id.global_search_view_pager);
        // Each tab is chosen by pager index: 1 for videos, 2 for challenges and 3 for courseware,
        // matching the fragment class each step waits on.
        pager.setCurrentItem(1);
        Intent video = openFirst(results(search, SearchVideoFragment2.class, "胸部影像专题：肺结节全程管理"));
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, ((VideoBean) video.getSerializableExtra("video_detail_bean")).getId());

        pager.setCurrentItem(2);
        Intent challenge = openFirst(results(search, SearchChallengeFragment2.class, "右肺上叶结节：良性还是恶性？"));
        assertEquals(ChallengeDetailActivity.class.getName(), challenge.getComponent().getClassName());
        // The challenge id travels as an int extra; the 0 given here is only the default used when
        // the extra is missing.
        assertEquals(1, challenge.getIntExtra("challenge_posts_id", 0));

        pager.setCurrentItem(3);
        // The courseware tab's list has its own id, so this call uses the four-argument results.
        Intent slide = openFirst(results(search, SearchSlideFragment2.class, R.id.fragment_courseware, "肺结节的CT诊断思路"));
        assertEquals(CourseWareDetailActivity.class.getName(), slide.getComponent().getClassName());
    }

    @Test
    public void anEmptyWordIsRefusedAHotWordIsSearchedAndRisesAndAnUnknownWordIsOfferedAsIs() {
        GlobalSearchActivity2 search = openSearch();
        EditText box = search.findViewById(R.id.common_search_edt_box);
        // Taken before any search here, so later rows can be found by their offset from this size.
        int searches = server.store.all("searches").size();

        box.setText("   ");
        // A word made only of spaces counts as empty: the prompt appears and the overlay stays
        // visible.
        search.findViewById(R.id.common_search_iv_confirm).performClick();
        idleUntil("the prompt", () -> texts(search.getWindow().getDecorView()).contains("请输入关键字"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.global_search_overlay_container).getVisibility());

        // a hot word is searched when tapped, and is then the most searched
        ViewGroup tags = search.findViewById(R.id.search_history_flow_layout_hot);
        hotWords(search);
        // Child 1 is the second hot word, 骨折, as the first test's order shows. One more search
        // lifts it from second place to first, ahead of 肺结节.
        tags.getChildAt(1).performClick();
        results(search, SearchPostFragment2.class, "胫骨平台骨折CT重建");
        // A fresh search screen is opened so the hot words are loaded again after the new search.
        assertEquals(List.of("骨折", "肺结节", "脑出血", "阑尾炎"), hotWords(openSearch()));

        // no disease holds the word: the one suggestion searches it as typed
        box.setText("xyz");
        idleUntil("the suggestion", () -> texts(tips(search)).contains("查找\"xyz\""));
        ListView tips = tips(search);
        tips.performItemClick(tips.getChildAt(0), 0, 0);
        // Exactly two rows are added after the count, one for the hot word and one for xyz, and
        // the blank word adds none. Rows are in order, so xyz sits at index searches + 1.
        idleUntil("the search", () -> server.store.all("searches").size() == searches + 2);
        assertEquals("xyz", server.store.all("searches").get(searches + 1).get("term").getAsString());
    }
}
