/*
 * Tabbed pager adapter for the indicator library whose pages are ready-made views rather than
 * views inflated from resources. Tabs are centred TextViews built from a title array; pages are
 * taken by index from the supplied view list. The page count follows the titles, so the view list
 * needs at least as many entries.
 */
package com.lanvivio.yixueyingxiang.app.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

public class IndicatorViewAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {
    private Context mContext;
    private String[] mTitles;
    private List<View> mViews; //直接使用传入的view，而不是通过resid生成view
    private int mTabTextSize = 14; //单位sp

    public IndicatorViewAdapter(AppCompatActivity context, String[] titles, List<View> views) {
        mContext = context;
        mTitles = titles;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    /**
     * Sets the tab text size in sp and returns this, so it can be chained after the constructor.
     */
    public IndicatorViewAdapter setTabTextSize(int mTabTextSize) {
        this.mTabTextSize = mTabTextSize;
        return this;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {

        TextView textView = null;

        // A new TextView is made only when no recycled tab view is passed in.
        if (convertView == null) {
            convertView = new TextView(mContext);
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView;
        }

        // All tab properties are set on every call, so a reused view shows the title of its
        // current position.
        textView.setText(mTitles[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSize);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        // convertView is ignored: the same caller-supplied instance is returned every time this
        // position is requested.
        return mViews.get(position);
    }
}
