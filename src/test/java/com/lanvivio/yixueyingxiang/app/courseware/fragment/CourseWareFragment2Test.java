/*
 * Checks the courseware tab reached from the home screen: its first page of ten, the next page
 * loading when the list is scrolled to its end, filtering by department, sorting by views, and
 * opening a courseware, which raises its view count on the server. The public static helpers also
 * serve other OtherActivity tabs. openTab goes there from home, pick chooses a row in the visible
 * spinner's popup, and titles reads the adapter's items rather than its views.
 */
package com.lanvivio.yixueyingxiang.app.courseware.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.OtherActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseWareFragment2Test extends StandInAppTest {
    @Test
    public void coursewareTabPagesFiltersByDepartmentAndOpensACourseware() {
        OtherActivity other = openTab(R.id.fragment_home_courseware);
        RecyclerView list = other.findViewById(R.id.fragment_courseware);
        idleUntil("the newest courseware", () -> texts(list).contains("骨肿瘤的X线诊断"));
        // The first page holds ten courseware.
        assertEquals(10, titles(list).size());
        // the second page comes when the list is scrolled to its end
        idleUntil("the second page", () -> scrolledToEnd(list).contains("肺结节的CT诊断思路"));

        // Choosing a department replaces the list with that department's four courseware, newest
        // first.
        pick(other, R.id.spinner_menu_right, "影像科");
        List<String> newest = Arrays.asList("膝关节MRI解剖与常见损伤", "颅内肿瘤的MRI表现", "脑卒中的影像学评估", "肝脏局灶性病变的MRI鉴别");
        idleUntil("the department's courseware", () -> titles(list).equals(newest));
        pick(other, R.id.spinner_menu_left, "热门程度");
        List<String> hottest = Arrays.asList("肝脏局灶性病变的MRI鉴别", "膝关节MRI解剖与常见损伤", "脑卒中的影像学评估", "颅内肿瘤的MRI表现");
        idleUntil("the department's courseware, most viewed first", () -> titles(list).equals(hottest));

        assertEquals("肝脏局灶性病变的MRI鉴别", texts(list).get(0));
        // Opening the top row is what the later view count of 422 in the store reflects.
        list.getChildAt(0).performClick();
        CourseWareDetailActivity detail = nextScreen(CourseWareDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        idleUntil("the courseware's summary", () -> texts(page).contains("血管瘤、局灶性结节增生、肝细胞癌与转移瘤的MRI多期增强表现。"));
        assertEquals(422, server.store.find("slides", 3).get("view_count").getAsInt());
    }

    /** Opens a tab of OtherActivity from the home screen's entry, as a user does. */
    public static OtherActivity openTab(int entry) {
        HomeActivity home = launch(HomeActivity.class);
        idleUntil("the home screen's entry", () -> home.findViewById(entry) != null);
        home.findViewById(entry).performClick();
        return nextScreen(OtherActivity.class);
    }

    /** Opens the spinner's left or right menu and picks the row with the name. */
    public static void pick(OtherActivity other, int menu, String name) {
        // The courseware and video fragments each have a spinner; the one on screen is used (the
        // last one if both are shown), so pick works on either tab.
        View spinner = null;
        for (int id : new int[]{R.id.fragment_courseware_spinner, R.id.fragment_video_spinner}) {
            View view = other.findViewById(id);
            if (view != null && view.isShown()) {
                spinner = view;
            }
        }
        spinner.findViewById(menu).performClick();
        // Waits until the latest popup is showing and its content holds the name, since the rows
        // may be filled after the popup opens.
        idleUntil("the spinner's menu", () -> shadowOf(app()).getLatestPopupWindow() != null
                && shadowOf(app()).getLatestPopupWindow().isShowing()
                && texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains(name));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.popup_recycler_list);
        // Clicks the first row whose texts hold the name; if no row does, nothing is clicked and
        // the menu stays open, so the closing wait does not succeed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        idleUntil("the menu to close", () -> !popup.isShowing());
    }

    /** Scrolls the list to its last row and returns the titles on screen. */
    public static List<String> scrolledToEnd(RecyclerView list) {
        // Scrolling to the last adapter position makes the list request its next page; callers
        // call this inside idleUntil, so the scroll is repeated until the new titles arrive.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return titles(list);
    }

    /** The titles of the courseware or videos that the list holds, in order. */
    public static List<String> titles(RecyclerView list) {
        // Reads items from the adapter rather than from views, so rows off screen count too.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        // The loop stops at the first null from getItem, which BaseQuickAdapter returns past its
        // last item; any item that is not a SlideBean is read as a VideoBean.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof SlideBean ? ((SlideBean) item).getTitle() : ((VideoBean) item).getSubject());
        }
        return titles;
    }
}
