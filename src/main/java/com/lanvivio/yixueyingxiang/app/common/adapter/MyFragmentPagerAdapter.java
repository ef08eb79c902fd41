/*
 * Fragment pager adapter backed by a fragment list, with a parallel title array for the page
 * titles.
 */
package com.lanvivio.yixueyingxiang.app.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> mFragments;
    String[] mTitle;
    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
        super(fm);
        this.mFragments=fragments;
        this.mTitle = titles;
    }

    @Override
    public int getCount() {
        // A null fragment list yields zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array is indexed by page position, so it needs at least as many entries as
        // there are fragments.
        return mTitle[position];
    }
}
