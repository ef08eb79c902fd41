package com.lanvivio.yixueyingxiang.app.framework.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the items of a linear RecyclerView, drawn with a color or a drawable. Every item
 * but the last gets one after it, unless the VisibilityProvider hides it.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_SIZE = 2;
    /**
     * Used when the builder sets neither a color nor a drawable.
     */
    private static final int DEFAULT_COLOR = 0xffdddddd;

    private final Drawable mDrawable;
    private final Paint mPaint;
    private final int mSize;
    private final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mDrawable = builder.mDrawable;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mVisibilityProvider = builder.mVisibilityProvider;
    }

    /**
     * Decides per item whether its divider is left out.
     */
    public interface VisibilityProvider {
        /**
         * @param position adapter position of the item the divider follows
         */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = getDividerSize();
        // One Rect is reused for every child, so a draw pass allocates once.
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child being removed has NO_POSITION here; hasDivider returns false for it.
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            setDividerBounds(bounds, child, parent, size);
            // A drawable takes precedence over the paint color.
            if (mDrawable != null) {
                mDrawable.setBounds(bounds);
                mDrawable.draw(c);
            } else {
                c.drawRect(bounds, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            setItemOffsets(outRect, getDividerSize());
        } else {
            // Items without a divider get no space, so the last item ends flush with the list.
            outRect.set(0, 0, 0, 0);
        }
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The last item never has a divider: with 5 items positions 0 to 3 get one, 4 does not.
        // With 0 items the limit is -1 and every position is refused.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            return false;
        }
        return mVisibilityProvider == null || !mVisibilityProvider.shouldHideDivider(position, parent);
    }

    /**
     * The size given to the builder, else the drawable's own thickness, else 2px.
     */
    private int getDividerSize() {
        // -1 means unset; size(0) gives no divider space and nothing visible.
        if (mSize >= 0) {
            return mSize;
        }
        if (mDrawable != null) {
            int intrinsic = getDrawableSize(mDrawable);
            // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, fall back
            // to 2px.
            if (intrinsic > 0) {
                return intrinsic;
            }
        }
        return DEFAULT_SIZE;
    }

    /**
     * The drawable's thickness across the divider.
     */
    protected abstract int getDrawableSize(Drawable drawable);

    /**
     * Fills bounds with the divider after child, size pixels thick, inside the space
     * setItemOffsets reserves.
     */
    protected abstract void setDividerBounds(Rect bounds, View child, RecyclerView parent, int size);

    /**
     * Must reserve space on the same side setDividerBounds draws on.
     */
    protected abstract void setItemOffsets(Rect outRect, int size);

    public static class Builder<T extends Builder<T>> {
        private final Context mContext;
        private Drawable mDrawable;
        private int mColor = DEFAULT_COLOR;
        /**
         * -1 marks the size as unset; any value of 0 or more is used as is.
         */
        private int mSize = -1;
        private VisibilityProvider mVisibilityProvider;

        public Builder(Context context) {
            this.mContext = context;
        }

        @SuppressWarnings("unchecked")
        private T self() {
            // Unchecked cast; it holds because each subclass builder passes itself as T.
            return (T) this;
        }

        /**
         * Draws the divider in this color (instead of a drawable).
         */
        public T colorResId(int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            // The drawable is cleared, since it would otherwise win over the color.
            mDrawable = null;
            return self();
        }

        /**
         * Draws the divider with this drawable (instead of a color).
         */
        public T drawable(int drawableId) {
            // The color stays set but is not drawn while a drawable is present.
            mDrawable = ContextCompat.getDrawable(mContext, drawableId);
            return self();
        }

        /**
         * Thickness in pixels.
         */
        public T size(int size) {
            mSize = size;
            return self();
        }

        public T visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return self();
        }
    }
}
