// Stand-in for ViewPagerIndicator (not served by any registry): tabs sharing the width of the view, with the scroll bar under the selected one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnTransitionTextListener mTransitionListener;
    private ColorBar mScrollBar;
    /**
     * 0: the tabs get equal widths; 1: each tab gets its own width plus an equal share of the rest.
     */
    private int mSplitMethod;
    private int mSelectedItem;
    private int mScrollPosition;
    private float mScrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setSplitMethod(int splitMethod) {
        mSplitMethod = splitMethod;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(createTabParams());
        }
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        mTransitionListener = listener;
        updateTabs();
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        mAdapter = adapter;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                buildTabs();
            }
        });
        buildTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedItem = item;
        mScrollPosition = item;
        mScrollOffset = 0;
        updateTabs();
        invalidate();
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        updateTabs();
        invalidate();
    }

    private void buildTabs() {
        // the old tabs are handed back to the adapter to be reused
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldTabs.add(getChildAt(i));
        }
        removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldTabs.size() ? oldTabs.get(i) : null;
            View tab = mAdapter.getView(i, convertView, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(position);
                    }
                }
            });
            addView(tab, createTabParams());
        }
        updateTabs();
        invalidate();
    }

    private LayoutParams createTabParams() {
        // Any value other than 1 gives equal widths here. That includes 2, which in the library
        // keeps each tab at its own wrapped width.
        if (mSplitMethod == 1) {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        }
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }

    private void updateTabs() {
        float shown = mScrollPosition + mScrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == mSelectedItem);
            if (mTransitionListener != null) {
                float percent = Math.max(0, 1 - Math.abs(i - shown));
                mTransitionListener.onTransition(tab, i, percent);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (mScrollBar == null || count == 0) {
            return;
        }
        int position = Math.min(mScrollPosition, count - 1);
        View tab = getChildAt(position);
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        float tabWidth = tab.getWidth();
        if (mScrollOffset > 0 && position + 1 < count) {
            View next = getChildAt(position + 1);
            center += ((next.getLeft() + next.getRight()) / 2f - center) * mScrollOffset;
            tabWidth += (next.getWidth() - tabWidth) * mScrollOffset;
        }
        int width = mScrollBar.getWidth((int) tabWidth);
        int height = mScrollBar.getHeight();
        View slideView = mScrollBar.getSlideView();
        slideView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slideView.layout(0, 0, width, height);
        canvas.save();
        // The bar is always drawn along the bottom edge here. The library's bars also take a
        // gravity, such as top or centre.
        canvas.translate(center - width / 2f, getHeight() - height);
        slideView.draw(canvas);
        canvas.restore();
    }
}
