/*
 * A ViewPager whose user swiping can be turned off at runtime through setCanScroll. When it is
 * off, both touch handling and interception report the event as unhandled, so touches go to child
 * views and no drag begins.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class IgnoreEViewPager extends ViewPager {
    private static final String TAG = "NewViewPager";
    /**
     * While false, swipes neither start nor continue a page drag; setCurrentItem still works.
     */
    private boolean mCanScroll = true;

    public IgnoreEViewPager(Context context) {
        super(context);
    }

    public IgnoreEViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        boolean result=false;
        // Exceptions from the base class's intercept logic are logged and the event is not
        // intercepted, so the gesture passes on to the children.
        try{
            result= super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            Log.e(TAG, "NewViewPager error1");
        } catch(ArrayIndexOutOfBoundsException e){
            Log.e(TAG, "NewViewPager error2");
        }
         return result;
    }
}
