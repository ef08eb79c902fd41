/*
 * Draws adapter item views straight onto its own canvas instead of holding them as children. It
 * fetches, measures and lays them out by hand and draws each in a slot offset from the centre by
 * its index distance and mScrollingOffset. Drags call doScroll directly. Flings and taps start a
 * Scroller, which a posted runnable reads frame by frame into doScroll. doScroll moves
 * mCurrentItem whenever an item crosses the middle, so away from the ends the offset stays within
 * about half an item. A closing justify animation brings the offset back to zero.
 * mScrollingPerformed pairs each started notification with one finished notification.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows visibleItems items of the adapter with the current one in the
 * middle between two lines. It is turned by dragging, flinging or tapping an item, and always
 * comes to rest with an item in the middle. Changing listeners hear every change of the current
 * item (also while turning), scrolling listeners the start and the end of each turn.
 */
public class WheelView extends View {
    /**
     * The measured range is mCurrentItem ± visibleItems/2, here ±2, and the height is 5 item
     * heights.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Fallback used only while no item height could be measured; at density 3 it is 108 px.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
    /**
     * Length in ms of the tap and justify animations.
     */
    private static final int JUSTIFY_DURATION = 300;
    private static final int LINE_COLOR = 0xffdddddd;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * 0 means not measured yet; getItemHeight fills it from one item, and setViewAdapter resets
     * it.
     */
    private int mItemHeight;
    /**
     * How far (px) the items are moved from the rest position; positive is downwards.
     */
    private int mScrollingOffset;

    /**
     * Item views by adapter index; an item keeps its view while it stays in sight.
     */
    private final SparseArray<View> mItemViews = new SparseArray<>();
    /**
     * Views that left sight, handed back to the adapter as convertView.
     */
    private final List<View> mRecycledViews = new ArrayList<>();
    /**
     * Parent given to the adapter for inflating; never attached or shown.
     */
    private final LinearLayout mItemsParent;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * Last Scroller y already applied; the runnable feeds only the difference to doScroll, so this
     * must be reset to 0 whenever a new Scroller run starts at 0.
     */
    private int mLastScrollerY;
    /**
     * True between the started and finished notifications of one turn.
     */
    private boolean mScrollingPerformed;
    /**
     * True while the Scroller runs a scrollBy animation rather than a fling; this decides what
     * happens when it stops.
     */
    private boolean mJustifying;
    private final Paint mLinePaint = new Paint();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Views are refetched after any data change; a shrunken list pulls the current item
            // back into range.
            clearItemViews();
            if (mCurrentItem >= getItemsCount()) {
                setCurrentItem(getItemsCount() - 1);
            }
            invalidate();
        }

        @Override
        public void onInvalidated() {
            clearItemViews();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only lends its type to inflation, so items inflated with it as parent get LinearLayout
        // params.
        mItemsParent = new LinearLayout(context);
        mItemsParent.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // With long-press off, a press held still before dragging still reaches onScroll.
        mGestureDetector.setIsLongpressEnabled(false);
        mLinePaint.setColor(LINE_COLOR);
        // One dp, but never under 1 px.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * An even count rounds the half down, e.g. 4 items measure current ± 2 but the height is only
     * 4 item heights.
     */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Views, recycled views and the item height belonged to the old adapter, so all are dropped;
     * mCurrentItem is kept as is.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        clearItemViews();
        mRecycledViews.clear();
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Jumps to the item (clamped to the adapter's range); changing listeners hear it when it differs
     * from the current one.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items nothing changes, not even the offset.
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        // Drops any partial turn so the new item rests exactly in the middle.
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates a copy, so a listener may add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
        // listeners may have restyled the item views
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    // region Items

    private void clearItemViews() {
        // Every current view goes to the recycle list, so the next pass refetches each item.
        for (int i = 0; i < mItemViews.size(); i++) {
            mRecycledViews.add(mItemViews.valueAt(i));
        }
        mItemViews.clear();
    }

    /**
     * Keeps the views of the items first..last, asking the adapter only for items newly in sight.
     */
    private void updateItemViews(int first, int last) {
        // Walks backwards because removeAt shifts the later entries.
        for (int i = mItemViews.size() - 1; i >= 0; i--) {
            int index = mItemViews.keyAt(i);
            if (index < first || index > last) {
                mRecycledViews.add(mItemViews.valueAt(i));
                mItemViews.removeAt(i);
            }
        }
        int count = getItemsCount();
        // The requested range may run past the ends, e.g. current 0 with half 2 asks for −2..2,
        // which is clamped to 0..2.
        for (int index = Math.max(first, 0); index <= Math.min(last, count - 1); index++) {
            if (mItemViews.get(index) == null) {
                // Takes the most recently recycled view.
                View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
                View view = mAdapter.getItem(index, convertView, mItemsParent);
                if (view != null) {
                    // A view without params gets MATCH_PARENT × WRAP_CONTENT, since measureItem
                    // reads them.
                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    mItemViews.put(index, view);
                }
            }
        }
    }

    private int getItemHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        // Measured from the current item at unbounded width. If that gives no view or zero height,
        // the default is returned without caching, so the next call tries again.
        int count = getItemsCount();
        if (count > 0) {
            int index = Math.max(0, Math.min(mCurrentItem, count - 1));
            updateItemViews(index, index);
            View view = mItemViews.get(index);
            if (view != null) {
                measureItem(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = view.getMeasuredHeight();
            }
        }
        if (mItemHeight <= 0) {
            return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return mItemHeight;
    }

    /**
     * Measures an item view, keeping a fixed width or height its layout gives it.
     */
    private void measureItem(View view, int widthSpec) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed layout width is applied only when the caller leaves the width open; onDraw
        // always passes the exact content width.
        if (params.width >= 0 && MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        }
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    // endregion

    // region Measure and draw

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the widest item in the range at rest.
        int itemHeight = getItemHeight();
        int half = mVisibleItems / 2;
        updateItemViews(mCurrentItem - half, mCurrentItem + half);
        int widest = 0;
        for (int i = 0; i < mItemViews.size(); i++) {
            View view = mItemViews.valueAt(i);
            measureItem(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, view.getMeasuredWidth());
        }
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // E.g. 5 items of 36 dp give 180 dp plus padding.
        int height = resolveSize(itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (getItemsCount() > 0 && width > 0) {
            // one more item on each side, for those partly in sight while turning
            int half = mVisibleItems / 2 + 1;
            // Items beyond the visible range are still drawn, and the clip below keeps them inside
            // the padding.
            updateItemViews(mCurrentItem - half, mCurrentItem + half);
            canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            for (int i = 0; i < mItemViews.size(); i++) {
                int index = mItemViews.keyAt(i);
                View view = mItemViews.valueAt(i);
                // Re-measured at the full content width on every draw, since the width may have
                // changed since onMeasure.
                measureItem(view, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, view.getMeasuredHeight());
                // With centerY 90, itemHeight 36, current item 5, index 6 and offset −10, this
                // gives 90 − 18 + 36 − 10 = 98.
                float slotTop = centerY - itemHeight / 2f + (index - mCurrentItem) * itemHeight + mScrollingOffset;
                canvas.save();
                // A view shorter or taller than the item height is centred in its slot.
                canvas.translate(getPaddingLeft(), slotTop + (itemHeight - view.getMeasuredHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
        // the lines above and below the current item
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mLinePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mLinePaint);
    }

    // endregion

    // region Scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes the touch, so it does not pass to views
        // beneath.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops scrolling parents from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // A release the detector did not handle, i.e. a drag without fling or a tap on the middle
        // item, settles the wheel.
        if (!mGestureDetector.onTouchEvent(event)) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                justify();
            }
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch catches a running fling or animation; removing the runnable stops it from
            // stepping on.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
            }
            // Returning true keeps the detector following the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is old minus new y, so a finger moving down gives a positive delta and
            // moves the items down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            mLastScrollerY = 0;
            mJustifying = false;
            // Starts at 0 with a practically unbounded range; the ends are handled by doScroll and
            // the runnable.
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            postOnAnimation(mScrollRunnable);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // a tap on an item above or below the middle turns the wheel to it
            float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            // Slots between the middle and the tap, e.g. 50 px below with 36 px items gives
            // round(1.39) = 1.
            int items = Math.round((e.getY() - centerY) / getItemHeight());
            if (items != 0) {
                startScrolling();
                // Subtracting the current offset makes the animation end exactly on the tapped
                // item.
                scrollBy(-items * getItemHeight() - mScrollingOffset);
                return true;
            }
            // A tap on the middle item is left to onTouchEvent, which justifies.
            return false;
        }
    };

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            notifyScrollingStarted();
        }
    }

    /**
     * Moves the items by delta px; the current item changes each time another item passes the
     * middle. Past the first or last item the wheel gives way by at most one item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        mScrollingOffset += delta;
        // E.g. itemHeight 36, offset 0, delta 20: the offset becomes 20 and rounds to 1 item. The
        // previous item becomes current and the offset becomes −16, so the items stay where they
        // are on screen.
        int passed = Math.round((float) mScrollingOffset / itemHeight);
        int position = Math.max(0, Math.min(mCurrentItem - passed, count - 1));
        // Recomputed after clamping, so the offset only gives up the heights the current item
        // really moved.
        passed = mCurrentItem - position;
        if (position != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = position;
            mScrollingOffset -= passed * itemHeight;
            notifyChangingListeners(old, mCurrentItem);
        }
        // At the first or last item the offset is capped at one item height.
        if (mCurrentItem == 0 && mScrollingOffset > itemHeight) {
            mScrollingOffset = itemHeight;
        } else if (mCurrentItem == count - 1 && mScrollingOffset < -itemHeight) {
            mScrollingOffset = -itemHeight;
        }
        invalidate();
    }

    /**
     * Animates the items by distance px.
     */
    private void scrollBy(int distance) {
        // Replaces any running fling or animation.
        mScroller.forceFinished(true);
        mLastScrollerY = 0;
        mJustifying = true;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    /**
     * Brings the current item back to the middle; ends the turn when it is there already.
     */
    private void justify() {
        if (mScrollingOffset != 0) {
            // Animates the offset to zero; the runnable then ends the turn.
            scrollBy(-mScrollingOffset);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            notifyScrollingFinished();
        }
        invalidate();
    }

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // False once the run is over; that last position is still applied below.
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            int count = getItemsCount();
            // True when the items are pulled past the first or last item.
            boolean atEnd = (mCurrentItem == 0 && mScrollingOffset > 0)
                    || (mCurrentItem == count - 1 && mScrollingOffset < 0);
            // A fling stops as soon as it overshoots an end and then springs back; a justify or
            // tap animation always runs to its end.
            if (more && !(atEnd && !mJustifying)) {
                postOnAnimation(this);
            } else {
                mScroller.forceFinished(true);
                if (mJustifying) {
                    mJustifying = false;
                    // Clears rounding left by the animation so the item rests exactly in the
                    // middle.
                    mScrollingOffset = 0;
                    finishScrolling();
                } else {
                    // A finished fling still needs to settle on an item, which starts a justify
                    // animation.
                    justify();
                }
            }
        }
    };

    // endregion
}
