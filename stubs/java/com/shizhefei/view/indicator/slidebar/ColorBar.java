// Stand-in for ViewPagerIndicator (not served by any registry): the coloured bar drawn under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

public class ColorBar {

    private final View mSlideView;
    private final int mHeight;
    private int mWidth;

    public ColorBar(Context context, int color, int height) {
        mSlideView = new View(context);
        mSlideView.setBackgroundColor(color);
        mHeight = height;
    }

    /**
     * Bar width in pixels; without it the bar is as wide as the tab.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * The view drawn as the bar; its background is what shows.
     */
    public View getSlideView() {
        return mSlideView;
    }

    public int getWidth(int tabWidth) {
        return mWidth > 0 ? mWidth : tabWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
