/*
 * Places the visible children in rows, starting a new row when the next child plus the horizontal
 * gap would pass the inner width. onMeasure and onLayout each apply the same wrapping rule, so a
 * change to one must be made in the other too. onMeasure also records in mCanOpen whether more
 * than one row was needed, in either mode. When mMultiLines is false, only the first row counts
 * toward the size and is laid out. Later children get empty bounds, and the size shrinks to that
 * row.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when one is full. In single-line
 * mode only the first line is shown; isCanOpen tells whether there is more to show.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Used for both gaps and turned into pixels once in the constructor, e.g. density 2 gives 16
     * px.
     */
    private static final int DEFAULT_SPACING_DP = 8;

    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * True shows every row; false limits size and layout to the first row.
     */
    private boolean mMultiLines = true;
    /**
     * Whether the children took more than one line at the last measure.
     */
    private boolean mCanOpen;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast truncates, so density 1.33 gives 10 px, not 10.64.
        int spacing = (int) (DEFAULT_SPACING_DP * getResources().getDisplayMetrics().density);
        mHorizontalSpacing = spacing;
        mVerticalSpacing = spacing;
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public boolean isMultiLines() {
        return mMultiLines;
    }

    /**
     * Requests a layout only on a real change; the next measure then recomputes the size and
     * mCanOpen.
     */
    public void setImMultiLines(boolean multiLines) {
        if (mMultiLines != multiLines) {
            mMultiLines = multiLines;
            requestLayout();
        }
    }

    public void toggleMultiLines() {
        setImMultiLines(!mMultiLines);
    }

    public boolean isCanOpen() {
        return mCanOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the bound is Integer.MAX_VALUE, so all children stay on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int shownHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent spec minus padding and its own margins;
            // the sizes below add the margins back.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first visible child opens row 1 with no gap before it.
            if (lines == 0) {
                lines = 1;
            } else if (lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                // close the full line
                if (lines == 1 || mMultiLines) {
                    // A finished row adds its height only if it is shown; every shown row after
                    // the first also adds the vertical gap. With rows 40 and 30 px tall and a 16
                    // px gap, row 1 adds 40 here and row 2 adds 46 after the loop, so the total is
                    // 86.
                    shownHeight += lineHeight + (lines > 1 ? mVerticalSpacing : 0);
                }
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            } else {
                lineWidth += mHorizontalSpacing;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            // Hidden rows do not widen the view.
            if (lines == 1 || mMultiLines) {
                widest = Math.max(widest, lineWidth);
            }
        }
        // Closes the last row; with no visible children lines stays 0 and the height is just the
        // padding.
        if (lines > 0 && (lines == 1 || mMultiLines)) {
            shownHeight += lineHeight + (lines > 1 ? mVerticalSpacing : 0);
        }
        // Set in both modes, so a single-row view still knows whether rows are hidden.
        mCanOpen = lines > 1;

        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x starts at the left padding, so x + gap + width > maxRight is the same test as the one
        // in onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0) {
                lines = 1;
            } else if (x + mHorizontalSpacing + childWidth > maxRight) {
                lines++;
                x = getPaddingLeft();
                // The next row starts below the tallest child of the row above, plus the vertical
                // gap.
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            } else {
                x += mHorizontalSpacing;
            }
            // Once lines passes 1 it never goes back, so every later child lands here too; x not
            // advancing for them has no effect.
            if (lines > 1 && !mMultiLines) {
                // beyond the first line while closed: laid out empty, so not drawn
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Margins place the child inside the slot the loop reserved for it.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads layout_margin attributes from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other param types are rejected, so they are converted through generateLayoutParams. This
        // lets the MarginLayoutParams casts in measure and layout hold.
        return p instanceof MarginLayoutParams;
    }
}
