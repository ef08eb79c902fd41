// Stand-in for ViewPagerIndicator (not served by any registry): a row of tabs that an IndicatorViewPager drives.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ColorBar;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    /**
     * Told when a tab is tapped; null leaves taps without effect.
     */
    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    void setScrollBar(ColorBar scrollBar);

    /**
     * Follows the pager while it scrolls, position plus offset being the page shown.
     */
    void onPageScrolled(int position, float positionOffset);

    interface OnItemSelectedListener {
        void onItemSelected(int select);
    }

    /**
     * Gives the tabs.
     */
    abstract class IndicatorAdapter {
        private Runnable mObserver;

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            if (mObserver != null) {
                mObserver.run();
            }
        }

        void setObserver(Runnable observer) {
            mObserver = observer;
        }
    }
}
