package com.lanvivio.yixueyingxiang.app.baike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareRecommendActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DiseaseDetailActivityTest extends StandInAppTest {
    /** The disease's page, opened by a link to it (yxyx://diseases/<id>) as the app's browser opens links. */
    private static DiseaseDetailActivity openByLink(String link) {
        launch(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return nextScreen(DiseaseDetailActivity.class);
    }

    /**
     * Clearing first means the peeked intent can only come from this click, or is null if the
     * click started nothing. Peeking rather than taking leaves the intent queued, which the
     * knowledge step relies on when it then calls nextScreen for the BrowserActivity that the
     * click started.
     */
    private static Intent click(View view) {
        shadowOf(app()).clearNextStartedActivities();
        view.performClick();
        return shadowOf(app()).peekNextStartedActivity();
    }

    @Test
    public void aLinkOpensTheDiseaseWithItsTextCasesCoursewareAndVideos() throws Exception {
        DiseaseDetailActivity disease = openByLink("yxyx://diseases/3");
        View page = disease.getWindow().getDecorView();
        // Waits on the case title rather than the disease name, so the assertions below on the
        // name, text, courseware and related diseases don't run ahead of the load.
        idleUntil("the disease", () -> texts(page).contains("右肺上叶磨玻璃结节"));
        List<String> texts = texts(page);
        assertTrue(texts.contains("肺癌"));
        assertTrue(texts.contains("肺癌是最常见的肺部原发恶性肿瘤，薄层CT是发现早期病变的主要手段。"));
        assertTrue(texts.containsAll(List.of("肺结节的CT诊断思路", "肺癌TNM分期影像要点", "肺结核", "肺炎", "气胸")));
        // one case: the place of a second stays empty
        assertEquals(View.INVISIBLE, disease.findViewById(R.id.entry_detail_posts_next).getVisibility());

        // its cases, each opening its post
        click(disease.findViewById(R.id.entry_detail_posts_more));
        RecommendPostsActivity cases = nextScreen(RecommendPostsActivity.class);
        ListView caseList = cases.findViewById(R.id.recommended_posts_list);
        // A ListView only has children once it is laid out, so a count of 1 confirms both that the
        // cases loaded and that exactly one case is listed.
        idleUntil("the cases", () -> caseList.getChildCount() == 1);
        assertTrue(texts(caseList).containsAll(List.of("病例一", "右肺上叶磨玻璃结节", "胸部", "2张图片")));
        shadowOf(app()).clearNextStartedActivities();
        caseList.performItemClick(caseList.getChildAt(0), 0, 0);
        // The intent must carry posts_id as the string "1", not as an int.
        assertEquals("1", shadowOf(app()).getNextStartedActivity().getStringExtra("posts_id"));

        // its courseware, each opening its page
        click(disease.findViewById(R.id.entry_detail_courseware_more));
        CourseWareRecommendActivity courseware = nextScreen(CourseWareRecommendActivity.class);
        ListView slideList = courseware.findViewById(R.id.courseware_recommend_list);
        idleUntil("the courseware", () -> texts(slideList).contains("肺癌TNM分期影像要点"));
        shadowOf(app()).clearNextStartedActivities();
        // Clicks the second row, at position 1, so the serialized SlideBean handed to
        // CourseWareDetailActivity must be the one in that row, with id 2.
        slideList.performItemClick(slideList.getChildAt(1), 1, 0);
        Intent slide = shadowOf(app()).getNextStartedActivity();
        assertEquals(CourseWareDetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(2, ((SlideBean) slide.getSerializableExtra("selected_slideBean")).getId());

        // its whole text, with its videos, on its page of knowledge; a video's link opens it
        Intent knowledge = click(disease.findViewById(R.id.entry_detail_knowledge_more));
        String url = knowledge.getStringExtra("loadUrl");
        String html;
        // Reads the served page at the loadUrl itself and decodes the body as UTF-8, so the
        // Chinese text compares exactly.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("磨玻璃结节持续存在、实性成分增多时应警惕肺腺癌。"));
        assertTrue(html.contains("<a href=\"yxyx://video/1\">胸部影像专题：肺结节全程管理</a>"));
        BrowserActivity browser = nextScreen(BrowserActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        // The WebView argument is null, so this path must not touch the view. A true result means
        // the yxyx video link was handled by starting a new browser screen, whose loadUrl ends in
        // /video/1.
        assertTrue(browser.shouldOverrideUrlLoading(null, "yxyx://video/1"));
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("loadUrl").endsWith("/video/1"));
    }

    @Test
    public void aRelatedDiseaseOpensItsOwnPageAndAnUnknownDiseaseShowsTheErrorView() {
        DiseaseDetailActivity disease = openByLink("yxyx://diseases/10");
        ListView related = disease.findViewById(R.id.entry_detail_connection_list);
        idleUntil("the related diseases", () -> texts(related).contains("脑梗死"));
        shadowOf(app()).clearNextStartedActivities();
        // The page awaited next must be the infarction's, so the first row of the related list has
        // to lead to that disease.
        related.performItemClick(related.getChildAt(0), 0, 0);
        DiseaseDetailActivity infarction = nextScreen(DiseaseDetailActivity.class);
        idleUntil("the related disease", () -> texts(infarction.getWindow().getDecorView())
                .contains("超急性期脑梗死DWI呈高信号，CT可见致密动脉征。"));
        // no cases: that part is left out
        assertEquals(View.GONE, infarction.findViewById(R.id.entry_detail_lin_posts).getVisibility());

        // Id 99 has no disease, so loading it must end with the error view visible and the
        // knowledge section gone, rather than left empty.
        DiseaseDetailActivity unknown = openByLink("yxyx://diseases/99");
        idleUntil("the error view", () -> unknown.findViewById(R.id.net_work_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.entry_detail_lin_knowledge).getVisibility());
    }
}
