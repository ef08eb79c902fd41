/*
 * Tabbed pager adapter for the indicator library: each tab is a centred TextView taken from a
 * title array, and each page is the Fragment at the same index of a supplied list. The page count
 * is the number of titles, so the fragment list needs at least that many entries, or
 * getFragmentForPage fails with an index error.
 */
package com.lanvivio.yixueyingxiang.app.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

public class IndicatorFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private Context mContext;
    private String[] mTitles;
    private List<Fragment> mFragments;
    private int mTabTextSize = 14; //单位sp

    /**
     * Fragment transactions go through the activity's support FragmentManager, which is why the
     * constructor takes an AppCompatActivity rather than a plain Context.
     */
    public IndicatorFragmentAdapter(AppCompatActivity mContext, String[] mTitles, List<Fragment> fragmentList) {
        super(mContext.getSupportFragmentManager());
        this.mContext = mContext;
        this.mTitles = mTitles;
        this.mFragments = fragmentList;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    /**
     * Returns this so the call can be chained straight after the constructor.
     */
    public IndicatorFragmentAdapter setTabTextSize(int mTabTextSize) {
        this.mTabTextSize = mTabTextSize;
        return this;
    }


    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {

        TextView textView = null;

        // A recycled tab view is reused as is; a new one is made only when none is passed in.
        if (convertView == null) {
            convertView = new TextView(mContext);

            textView = (TextView) convertView;

        } else {
            textView = (TextView) convertView;
        }

        // Text, size, gravity and layout params are set on every call, so a reused view always
        // matches its current position.
        textView.setText(mTitles[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSize);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return mFragments.get(position);
    }
}
