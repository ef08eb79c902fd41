// Stand-in for HighLight (not served by any registry): lays tip layouts over views of an activity, one step at a time or all at once.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.view.HightLightView;

/**
 * The overlay goes into the activity's content view; each tip view gets its layout id as view id.
 */
public class HighLight {

    private final Activity mActivity;
    private final List<LightInfo> mLights = new ArrayList<>();
    private HighLightInterface.OnLayoutCallback mOnLayoutCallback;
    private HighLightInterface.OnNextCallback mOnNextCallback;
    private boolean mAutoRemove = true;
    private boolean mIntercept = true;
    private boolean mNext;
    private HightLightView mHightLightView;
    private int mPosition;

    public HighLight(Context context) {
        mActivity = (Activity) context;
    }

    /**
     * The callback runs after the next layout pass of the activity's views.
     */
    public HighLight setOnLayoutCallback(HighLightInterface.OnLayoutCallback callback) {
        mOnLayoutCallback = callback;
        final ViewGroup root = getRoot();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mOnLayoutCallback != null) {
                    mOnLayoutCallback.onLayouted();
                }
            }
        });
        root.requestLayout();
        return this;
    }

    public HighLight setOnNextCallback(HighLightInterface.OnNextCallback callback) {
        mOnNextCallback = callback;
        return this;
    }

    public HighLight addHighLight(int viewId, int layoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        return addHighLight(mActivity.findViewById(viewId), layoutId, onPosCallback, lightShape);
    }

    public HighLight addHighLight(View view, int layoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        mLights.add(new LightInfo(view, layoutId, onPosCallback, lightShape));
        return this;
    }

    /**
     * Whether a tap on the overlay removes it.
     */
    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    /**
     * Whether the overlay keeps touches from the views under it.
     */
    public HighLight intercept(boolean intercept) {
        mIntercept = intercept;
        return this;
    }

    /**
     * Shows the tips one at a time, next() going on to the following one.
     */
    public HighLight enableNext() {
        mNext = true;
        return this;
    }

    public HighLight show() {
        if (mHightLightView != null) {
            return this;
        }
        mHightLightView = new HightLightView(mActivity);
        if (mAutoRemove) {
            mHightLightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        } else {
            mHightLightView.setClickable(mIntercept);
        }
        getRoot().addView(mHightLightView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mNext) {
            mPosition = 0;
            if (!mLights.isEmpty()) {
                showLight(mLights.get(0));
            }
        } else {
            mPosition = mLights.size() - 1;
            for (LightInfo info : mLights) {
                showLight(info);
            }
        }
        return this;
    }

    /**
     * Takes the shown tip away and shows the next one; after the last, removes the overlay.
     */
    public HighLight next() {
        if (mHightLightView == null) {
            return this;
        }
        mHightLightView.removeAllViews();
        mHightLightView.clearLights();
        mPosition++;
        if (mPosition < mLights.size()) {
            showLight(mLights.get(mPosition));
        } else {
            remove();
        }
        return this;
    }

    /**
     * This is private here, so only a tap (with autoRemove) or next() past the last tip removes
     * the overlay. The library's remove() is public.
     */
    private void remove() {
        if (mHightLightView != null) {
            getRoot().removeView(mHightLightView);
            mHightLightView = null;
        }
    }

    private ViewGroup getRoot() {
        return (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    private void showLight(LightInfo info) {
        ViewGroup root = getRoot();
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        int[] location = new int[2];
        info.target.getLocationInWindow(location);
        float left = location[0] - rootLocation[0];
        float top = location[1] - rootLocation[1];
        RectF rect = new RectF(left, top, left + info.target.getWidth(), top + info.target.getHeight());

        MarginInfo marginInfo = new MarginInfo();
        info.onPosCallback.getPos(root.getWidth() - rect.right, root.getHeight() - rect.bottom, rect, marginInfo);

        View tipView = LayoutInflater.from(mActivity).inflate(info.layoutId, mHightLightView, false);
        tipView.setId(info.layoutId);
        ViewGroup.LayoutParams source = tipView.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(source.width, source.height);
        int gravity;
        if (!Float.isNaN(marginInfo.leftMargin)) {
            gravity = Gravity.LEFT;
            params.leftMargin = (int) marginInfo.leftMargin;
        } else {
            gravity = Gravity.RIGHT;
            params.rightMargin = (int) marginInfo.rightMargin;
        }
        if (!Float.isNaN(marginInfo.topMargin)) {
            gravity |= Gravity.TOP;
            params.topMargin = (int) marginInfo.topMargin;
        } else {
            gravity |= Gravity.BOTTOM;
            params.bottomMargin = (int) marginInfo.bottomMargin;
        }
        params.gravity = gravity;
        mHightLightView.addView(tipView, params);
        mHightLightView.addLight(rect, info.lightShape);

        if (mNext && mOnNextCallback != null) {
            mOnNextCallback.onNext(mHightLightView, info.target, tipView);
        }
    }

    /**
     * Works out where a tip goes: rightMargin and bottomMargin are the target's distances from the
     * right and bottom edges of the screen's content, rectF the target's bounds in it.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Where the tip goes, measured from the edges of the content: from the left edge when
     * leftMargin is set, otherwise from the right; from the top when topMargin is set, otherwise
     * from the bottom.
     */
    public static class MarginInfo {
        public float leftMargin = Float.NaN;
        public float topMargin = Float.NaN;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Draws the lit area of a target with the given clearing paint.
     */
    public interface LightShape {
        void draw(Canvas canvas, RectF rect, Paint paint);
    }

    private static class LightInfo {
        final View target;
        final int layoutId;
        final OnPosCallback onPosCallback;
        final LightShape lightShape;

        LightInfo(View target, int layoutId, OnPosCallback onPosCallback, LightShape lightShape) {
            this.target = target;
            this.layoutId = layoutId;
            this.onPosCallback = onPosCallback;
            this.lightShape = lightShape;
        }
    }
}
