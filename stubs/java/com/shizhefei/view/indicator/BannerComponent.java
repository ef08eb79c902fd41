// Stand-in for ViewPagerIndicator (not served by any registry): an IndicatorViewPager that turns its pages by itself.
package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * While playing, the next page (after the last, the first) comes every few seconds; a page
 * turned by hand waits a whole interval.
 */
public class BannerComponent extends IndicatorViewPager {

    private static final long PLAY_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPlaying;

    private final Runnable mPlayNext = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            if (count > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
            }
            schedule();
        }
    };

    /**
     * indicatorClickable: whether tapping a tab turns to its page.
     */
    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean indicatorClickable) {
        super(indicator, viewPager, indicatorClickable);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPlaying) {
                    schedule();
                }
            }
        });
    }

    public void startAutoPlay() {
        mPlaying = true;
        schedule();
    }

    public void stopAutoPlay() {
        mPlaying = false;
        mHandler.removeCallbacks(mPlayNext);
    }

    private void schedule() {
        mHandler.removeCallbacks(mPlayNext);
        mHandler.postDelayed(mPlayNext, PLAY_INTERVAL);
    }
}
