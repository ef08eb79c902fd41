package com.lanvivio.yixueyingxiang.app.mine.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectChallengeFragmentTest extends StandInAppTest {
    @Test
    public void anotherUsersCollectedChallengesAreListedLatestFirst() {
        // as a user's page opens their collections: 张敏 collected challenge 1, then challenge 3
        UserCollectActivity collect = launch(UserCollectActivity.class, new Intent(app(), UserCollectActivity.class)
                .putExtra("author_id", 2).putExtra("author_name", "张敏"));
        ((ViewPager) collect.findViewById(R.id.user_collect_viewpager)).setCurrentItem(2);
        idle(100);
        RecyclerView list = null;
        for (Fragment fragment : collect.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectChallengeFragment) {
                list = fragment.getView().findViewById(R.id.collect_challenge);
            }
        }
        RecyclerView challenges = list;
        idleUntil("the collected challenges", () -> titles(challenges).size() == 2);
        assertEquals(Arrays.asList("突发剧烈头痛的头颅CT", "右肺上叶结节：良性还是恶性？"), titles(challenges));
    }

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
