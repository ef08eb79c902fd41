package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.core.image.ImageHandleImageLoader;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UserCollectActivityTest extends StandInAppTest {

    /** Opens "我的收藏" from the user page, as the signed-in user. */
    private static UserCollectActivity openCollections() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_user).performClick();
        home.findViewById(R.id.fragment_user_favorites).performClick();
        return nextScreen(UserCollectActivity.class);
    }

    /** The post that a tap on the tile opens. */
    private static String opens(View tile) {
        tile.performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PostsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return ((MessageBean) intent.getSerializableExtra("post_detail")).getPid();
    }

    /** The address of the picture a tile shows (from the image loader's memory cache), or null. */
    private static String shows(View tile) {
        Drawable drawable = ((ImageView) tile.findViewById(R.id.collect_post_image)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        MemoryCache cache = ImageHandleImageLoader.getInstance().getMemoryCache();
        for (String key : cache.keys()) {
            if (cache.get(key) == bitmap) {
                return key.substring(0, key.lastIndexOf('_'));
            }
        }
        return null;
    }

    private static List<View> tiles(RecyclerView grid) {
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.collect_post_image) != null) {
                tiles.add(grid.getChildAt(i));
            }
        }
        return tiles;
    }

    private static boolean allShown(RecyclerView grid) {
        for (View tile : tiles(grid)) {
            if (shows(tile) == null) {
                return false;
            }
        }
        return true;
    }

    private static String picture(int postId) {
        return server.store.find("posts", postId).getAsJsonArray("images").get(0).getAsString();
    }

    @Test
    public void theCollectionsShowWhatTheUserCollected() {
        signIn("13800000002", "secret456");
        UserCollectActivity collect = openCollections();
        assertTrue(texts(collect.getWindow().getDecorView()).contains("我的收藏"));
        RecyclerView grid = collect.findViewById(R.id.collect_posts_grid);
        idleUntil("the collected post", () -> tiles(grid).size() == 1);
        assertEquals("1", opens(tiles(grid).get(0)));

        // the other kinds, each on its tab
        ViewGroup tabs = collect.findViewById(R.id.user_collect_indicator);
        String[] expected = {"神经影像高级课程：脑肿瘤", "突发剧烈头痛的头颅CT", "肺结节的CT诊断思路"};
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getChildAt(tab).performClick();
            String title = expected[tab - 1];
            idleUntil("the collected item " + title, () -> texts(collect.getWindow().getDecorView()).contains(title));
        }
    }

    @Test
    public void anUncollectedPostLeavesTheListAndEachTileStillOpensThePostItShows() {
        for (int postId : new int[]{1, 3, 4}) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("user_id", 1);
            favorite.addProperty("post_id", postId);
            server.store.insert("favorites", favorite);
        }
        signIn();
        UserCollectActivity collect = openCollections();
        RecyclerView grid = collect.findViewById(R.id.collect_posts_grid);
        idleUntil("the collected posts and their pictures", () -> tiles(grid).size() == 3 && allShown(grid));
        // newest collection first
        assertEquals("4", opens(tiles(grid).get(0)));

        // uncollected on the post's screen, once it has loaded
        PostsDetailsActivity details = nextScreenOf(tiles(grid).get(0));
        idleUntilLoaded();
        details.findViewById(R.id.operation_post_collect).performClick();
        idleUntil("the list without the post", () -> tiles(grid).size() == 2 && allShown(grid));
        assertFalse(server.store.all("favorites").stream().anyMatch(f -> f.get("user_id").getAsInt() == 1
                && f.get("post_id").getAsInt() == 4));
        List<View> left = tiles(grid);
        assertEquals("3", opens(left.get(0)));
        assertTrue(shows(left.get(0)).endsWith("/" + picture(3) + ".png"));
        assertEquals("1", opens(left.get(1)));
        assertTrue(shows(left.get(1)).endsWith("/" + picture(1) + ".png"));
    }

    private static PostsDetailsActivity nextScreenOf(View tile) {
        tile.performClick();
        return nextScreen(PostsDetailsActivity.class);
    }
}
