/*
 * Keeps a pull-to-refresh layout from taking horizontal swipes meant for a ViewPager inside it.
 * Once a gesture moves mostly sideways beyond the touch slop, interception is refused for the rest
 * of that gesture; otherwise the refresh layout's own interception logic decides.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * ViewPager對下拉重新整理傳遞滑動事件
 */

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX;
    private float startY;
    /**
     * 认为开始拖动的距离
     */
    private final int mTouchSlop;
    /**
     * 是否ViewPager开始拖动
     */
    private boolean mIsPagerDragging;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled slop in pixels, which depends on the display density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for every distance measured in ACTION_MOVE. The
                // flag is reset so that each gesture is judged anew.
                startY = ev.getY();
                startX = ev.getX();
                mIsPagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once latched, later moves are not measured again, so a swipe that curves
                // downward still stays with the pager.
                if (mIsPagerDragging) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 横向滑动为主时交给ViewPager处理，不拦截
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    // Example with a slop of 16 px: dx 30 and dy 10 latches the pager, while dx 30
                    // and dy 40 falls through to super.
                    mIsPagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPagerDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
