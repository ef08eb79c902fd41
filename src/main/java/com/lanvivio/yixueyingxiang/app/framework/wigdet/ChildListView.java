package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A ListView placed inside another scrolling view: while a finger is on it, the parents may not
 * take over the touch, so the list itself scrolls.
 */
public class ChildListView extends ListView {

    public ChildListView(Context context) {
        super(context);
    }

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The request goes up through every ancestor, so no scrolling parent steals
                    // the gesture while the finger is down.
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released when the gesture ends or is cancelled, so the parents can scroll
                    // again.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // The list still handles every event itself.
        return super.dispatchTouchEvent(ev);
    }
}
