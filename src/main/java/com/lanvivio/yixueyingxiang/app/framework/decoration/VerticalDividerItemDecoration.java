/*
 * Supplies the horizontal-list geometry for FlexibleDividerDecoration, which decides which items
 * get a divider and how thick it is. This class reserves that thickness to the right of each such
 * item and places the line in the reserved strip.
 */
package com.lanvivio.yixueyingxiang.app.framework.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical line after each item of a horizontal list, as high as the list without its padding.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected int getDrawableSize(Drawable drawable) {
        // A drawable without an intrinsic width returns -1, so the base class falls back to 2px.
        return drawable.getIntrinsicWidth();
    }

    @Override
    protected void setDividerBounds(Rect bounds, View child, RecyclerView parent, int size) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        bounds.top = parent.getPaddingTop();
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom();
        // Adding translationX keeps the line beside an animating item. For example, right 300,
        // rightMargin 8 and size 2 give a line from 308 to 310.
        bounds.left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
        bounds.right = bounds.left + size;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        // Only the right side is reserved, matching where setDividerBounds draws.
        outRect.set(0, 0, size, 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
