package com.lanvivio.yixueyingxiang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class IgnoreEViewPager extends ViewPager {
    private static final String TAG = "NewViewPager";
    public IgnoreEViewPager(Context context) {
        super(context);
    }

    public IgnoreEViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swallows the IllegalArgumentException and ArrayIndexOutOfBoundsException that the parent can
     * throw during multi-touch, and treats the event as not intercepted instead of crashing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result=false;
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
