/*
 * Measures each adapter row off-screen and sets the ListView's layout height to the sum of the
 * rows, the dividers between them and the vertical padding. It returns without change when no
 * adapter is set.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 工具类
 */
public class ListViewUtil {

    /**
     * Sets the list's height to that of all its rows and dividers, so a list inside a ScrollView
     * shows every row. Call it again after the adapter's data changes.
     */
    public static void fixHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so rows are then measured with no width limit
        // instead of at the inner width.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // Rows inflated without a parent have no layout params, so they get full width and
            // wrapped height, as a ListView would give them.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with a 1 px divider and no padding give
        // 150 + 2 = 152. No rows gives just the padding.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
