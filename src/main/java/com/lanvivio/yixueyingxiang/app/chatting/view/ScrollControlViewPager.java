/*
 * A ViewPager whose finger swiping can be switched off. While scroll is false, both touch hooks
 * return false, so drags neither move the pager nor get claimed by it. setCurrentItem and scrollTo
 * pass straight to the superclass, so paging from code still works.
 */
package com.lanvivio.yixueyingxiang.app.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollControlViewPager extends ViewPager {

    private final String TAG = ScrollControlViewPager.class.getSimpleName();

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setScroll(false) is called.
     */
    private boolean scroll = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setScroll(boolean canScroll) {
        scroll = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (!scroll) {
            return false;
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // Returning false here leaves touch streams with the child views instead of letting the
        // pager intercept a drag.
        if (!scroll) {
            return false;
        }
        return super.onInterceptTouchEvent(evt);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
