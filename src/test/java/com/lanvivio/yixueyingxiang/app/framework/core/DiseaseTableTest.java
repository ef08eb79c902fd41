/*
 * Checks the local disease table around app start. start() marks the guide as seen and launches
 * the welcome screen until it starts the next screen, and the table is seeded by then if it was
 * empty. The first test reads back the fifteen bundled diseases, the stored date, and searches by
 * name. The second fills the table first and expects the start to leave the table and the date as
 * they are.
 */
package com.lanvivio.yixueyingxiang.app.framework.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.common.activity.WelcomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The local disease table: seeded from raw/diseases on the first start, read back by DataBaseHelper. */
public class DiseaseTableTest extends StandInAppTest {
    /**
     * Saving version_code skips the first-run guide, so the welcome screen goes straight on;
     * waiting for that start lets the seeding finish before the asserts.
     */
    private static void start() {
        PreUtil.saveInt("version_code", 340000);
        launch(WelcomeActivity.class);
        idleUntil("the home screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /**
     * Maps the rows to their Chinese names, in the order they came back.
     */
    private static List<String> names(List<DiseaseBean> diseases) {
        List<String> names = new ArrayList<>();
        for (DiseaseBean disease : diseases) {
            names.add(disease.getCn());
        }
        return names;
    }

    @Test
    public void theFirstStartSeedsTheTableFromTheBundledList() {
        start();
        List<DiseaseBean> all = DataBaseHelper.loadAll();
        assertEquals(15, all.size());
        assertEquals("垂体瘤", all.get(0).getCn());
        assertEquals("Pituitary adenoma", all.get(0).getEn());
        // DB_DATE is saved together with the seed.
        assertEquals("Mon, 01 Jun 2020 00:00:00 GMT", PreUtil.loadString("DB_DATE", ""));
        // searched by Chinese or English name, in pinyin order
        assertEquals(List.of("肺癌", "肺结核", "肺炎"), names(DataBaseHelper.loadPart("肺")));
        assertEquals(List.of("阑尾炎"), names(DataBaseHelper.loadPart("append")));
    }

    @Test
    public void aStartWithTheTableFilledLeavesItAsItIs() {
        // A single row is enough for the start to treat the table as filled.
        DataBaseHelper.save(List.of(new DiseaseBean(99, "CESHI", "测试", "Test", true)));
        start();
        assertEquals(List.of("测试"), names(DataBaseHelper.loadAll()));
        // No seeding took place, so the date was never saved.
        assertEquals("", PreUtil.loadString("DB_DATE", ""));
    }
}
