package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that tells an Intercept when it takes a touch gesture for paging (true) and when that
 * gesture ends (false), so that an outer view, e.g. a pull-to-refresh, can step aside meanwhile.
 */
public class GViewPager extends ViewPager {
    private Intercept mIntercept;
    /**
     * Last state sent to the Intercept, so each change is sent once.
     */
    private boolean mIntercepting;

    public GViewPager(Context context) {
        super(context);
    }

    public GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Intercept {
        void onIntercept(Boolean bool);
    }

    public void setIntercept(Intercept intercept) {
        this.mIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True from the moment the pager takes over a drag from its children.
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (intercepted) {
            notifyIntercept(true);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // reached by moves only while the pager itself handles the gesture
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            notifyIntercept(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The end is sent only after the pager has handled the UP or CANCEL itself.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            notifyIntercept(false);
        }
        return handled;
    }

    private void notifyIntercept(boolean intercepting) {
        // Repeated calls with the same state, as on every move, reach the Intercept once.
        if (mIntercepting != intercepting) {
            mIntercepting = intercepting;
            if (mIntercept != null) {
                mIntercept.onIntercept(intercepting);
            }
        }
    }
}
