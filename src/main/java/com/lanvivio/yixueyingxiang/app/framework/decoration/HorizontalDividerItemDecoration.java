/*
 * Supplies the vertical-list geometry for FlexibleDividerDecoration, which decides which items get
 * a divider and how thick it is. This class reserves that thickness below each such item and
 * places the line in the reserved strip.
 */
package com.lanvivio.yixueyingxiang.app.framework.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal line under each item of a vertical list, as wide as the list without its padding.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected int getDrawableSize(Drawable drawable) {
        // A drawable without an intrinsic height returns -1, so the base class falls back to 2px.
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void setDividerBounds(Rect bounds, View child, RecyclerView parent, int size) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        bounds.left = parent.getPaddingLeft();
        bounds.right = parent.getWidth() - parent.getPaddingRight();
        // Adding translationY keeps the line under an animating item. For example, bottom 300,
        // bottomMargin 8 and size 2 give a line from 308 to 310.
        bounds.top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
        bounds.bottom = bounds.top + size;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        // Only the bottom is reserved, matching where setDividerBounds draws.
        outRect.set(0, 0, 0, size);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
