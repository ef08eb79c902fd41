/*
 * Fragment pager adapter that serves a fixed list of CommonFragment instances by position.
 */
package com.lanvivio.yixueyingxiang.app.common.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<CommonFragment> mFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<CommonFragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; getItem has no such guard.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CommonFragment getItem(int position) {
        return mFragments.get(position);
    }
}
