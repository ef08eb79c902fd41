/*
 * Passes every touch event that reaches this layout to an optional listener, then dispatches it to
 * the children as a FrameLayout normally does. The listener returns nothing, so it can observe the
 * touches but cannot consume or redirect them.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows every touch reaching it to a listener before passing it on to its
 * children as usual.
 */
public class OverlayContainerLayout extends FrameLayout {
    private OnDispatchTouchEventListener mListener;

    public OverlayContainerLayout(Context context) {
        super(context);
    }

    public OverlayContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDispatchTouchEventListener {
        void OnDispatchTouchEvent(MotionEvent e);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            // Called before the children see the event, including events they go on to consume.
            mListener.OnDispatchTouchEvent(ev);
        }
        // Whether this layout keeps getting the rest of the gesture still depends only on the
        // normal dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
