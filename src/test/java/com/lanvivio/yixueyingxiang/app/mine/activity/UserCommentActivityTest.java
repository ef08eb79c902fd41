package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.NoticeBean;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import org.junit.Test;

import java.util.List;

public class UserCommentActivityTest extends StandInAppTest {
    @Test
    public void myCommentsFromTheUserTabShowWhatIWroteOnWhichPost() {
        signIn("13800000003", "secret789");
        HomeActivity home = launch(HomeActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_user).performClick();
        idle(100);
        home.findViewById(R.id.fragment_user_comments).performClick();
        UserCommentActivity screen = nextScreen(UserCommentActivity.class);
        ListView list = screen.findViewById(R.id.comment_lv);
        idleUntil("my comment", () -> texts(list).contains("边界清楚，倾向良性。"));
        List<String> texts = texts(list);
        // who wrote it, and the post: its author and title
        assertTrue(texts.toString(), texts.containsAll(List.of("王芳", "李伟", "右肺上叶磨玻璃结节", "2026-12-01 12:00")));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("\u200e我的评论"));

        View row = list.getChildAt(0);
        shadowOf(app()).clearNextStartedActivities();
        row.findViewById(R.id.lin_msg_posts).performClick();
        assertEquals("1", started(PostsDetailsActivity.class).getStringExtra("posts_id"));
        row.findViewById(R.id.msg_name).performClick();
        assertEquals(3, ((UserInfoBean) started(PersonalActivity.class).getSerializableExtra("user_info")).getUserid());
    }

    @Test
    public void commentsOnADeletedPostAreLeftOutAndPagesFollowTheCountHeld() {
        // 张敏 comments twelve times on post 2, once on post 1, and once on a post since deleted
        for (int i = 0; i < 13; i++) {
            server.store.insert("comments", comment(i < 12 ? 2 : 99, String.format("第%d条", i + 1),
                    String.format("2026-12-%02d 09:00:00", 10 + i)));
        }
        UserCommentActivity screen = launch(UserCommentActivity.class,
                new Intent(app(), UserCommentActivity.class).putExtra("author_id", 2).putExtra("author_name", "张敏"));
        ListView list = screen.findViewById(R.id.comment_lv);
        idleUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        assertTrue(texts(list).contains("第12条"));
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil("the second page", () -> list.getAdapter().getCount() >= 13);
        list.setSelection(list.getAdapter().getCount() - 1);
        idleUntil("the end of the list", () -> texts(list).contains("已经到底了"));
        // twelve on post 2 and the seeded one on post 1, no comment twice, none on the deleted post
        assertEquals(13 + list.getFooterViewsCount(), list.getAdapter().getCount());
        assertEquals("建议三个月后复查薄层CT。", ((NoticeBean) list.getAdapter().getItem(12)).getContent());
    }

    private static JsonObject comment(long postId, String content, String time) {
        JsonObject comment = server.store.find("comments", 1).deepCopy();
        comment.addProperty("post_id", postId);
        comment.addProperty("content", content);
        comment.addProperty("create_time", time);
        return comment;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
