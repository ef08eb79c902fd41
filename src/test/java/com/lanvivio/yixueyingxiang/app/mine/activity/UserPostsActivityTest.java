package com.lanvivio.yixueyingxiang.app.mine.activity;

import static com.lanvivio.yixueyingxiang.app.posts.PostsScreens.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UserPostsActivityTest extends StandInAppTest {
    @Test
    public void myPostsFromTheUserTabListMyPostsNewestFirstAndOpenOne() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_user).performClick();
        idle(100);
        home.findViewById(R.id.fragment_user_posts).performClick();
        UserPostsActivity screen = nextScreen(UserPostsActivity.class);
        RecyclerView grid = screen.findViewById(R.id.collect_posts_grid);
        idleUntil("my posts", () -> pids(grid).size() == 2);
        assertEquals(List.of("4", "1"), pids(grid));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("\u200e我的帖子"));

        shadowOf(app()).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(PostsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("posts_id"));
    }

    @Test
    public void anotherUsersPostsComePageAfterPageUntilAnEmptyOne() {
        // 张敏 has one post; eleven more make two pages of ten
        for (int i = 0; i < 11; i++) {
            JsonObject post = server.store.find("posts", 2).deepCopy();
            post.addProperty("create_time", String.format("2026-11-%02d 08:00:00", i + 1));
            post.add("spam", new JsonArray());
            server.store.insert("posts", post);
        }
        UserPostsActivity screen = launch(UserPostsActivity.class,
                new Intent(app(), UserPostsActivity.class).putExtra("author_id", 2).putExtra("author_name", "张敏"));
        RecyclerView grid = screen.findViewById(R.id.collect_posts_grid);
        idleUntil("the first page", () -> pids(grid).size() >= 10);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        idleUntil("the end of the list", () -> texts(grid).contains("没有更多了"));
        List<String> pids = pids(grid);
        assertEquals(12, pids.size());
        assertEquals(12, pids.stream().distinct().count());
        assertEquals("2", pids.get(0));
    }

    @Test
    public void aRefreshAfterTheOnlyPostWasRemovedEmptiesTheList() {
        UserPostsActivity screen = launch(UserPostsActivity.class,
                new Intent(app(), UserPostsActivity.class).putExtra("author_id", 2).putExtra("author_name", "张敏"));
        RecyclerView grid = screen.findViewById(R.id.collect_posts_grid);
        idleUntil("张敏's post", () -> pids(grid).equals(List.of("2")));
        server.store.remove("posts", 2);
        pull(screen.findViewById(R.id.m_swipe_refresh));
        idleUntil("the emptied list", () -> pids(grid).isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static List<String> pids(RecyclerView grid) {
        BaseQuickAdapter<MessageBean, ?> adapter = (BaseQuickAdapter<MessageBean, ?>) grid.getAdapter();
        List<String> pids = new ArrayList<>();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            pids.add(adapter.getItem(i).getPid());
        }
        return pids;
    }
}
