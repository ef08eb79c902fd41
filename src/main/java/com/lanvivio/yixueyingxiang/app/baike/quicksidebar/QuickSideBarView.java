/*
 * Turns a list of strings into equal-height rows, and touches into row choices. onTouchEvent maps
 * the finger's y to an index kept in mChoose, and onDraw paints that row in the theme colour and
 * the others in the default colour. The listener hears onLetterTouching(true) on press,
 * onLetterChanged only when the row changes, and onLetterTouching(false) on up or cancel, which
 * also resets mChoose to -1.
 */
package com.lanvivio.yixueyingxiang.app.baike.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.baike.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter column beside the disease list. Each letter gets an equal share of the height;
 * touching or sliding over the column reports the letter under the finger to the listener.
 */
public class QuickSideBarView extends View {

    private OnQuickSideBarTouchListener mListener;
    /**
     * Starts empty so drawing and touch handling can test isEmpty before setLetters runs;
     * setLetters keeps the caller's list, not a copy.
     */
    private List<String> mLetters = new ArrayList<>();
    // index of the letter under the finger, -1 while nothing is touched
    private int mChoose = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mTextColorChoose;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = ContextCompat.getColor(context, R.color.text_color_default);
        mTextColorChoose = ContextCompat.getColor(context, R.color.theme_color);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    public void setLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    /**
     * Integer division leaves any remainder at the bottom: 500 px and 26 letters give 19 px rows
     * covering 494 px, and touches in the last 6 px clamp to the last letter.
     */
    private int getItemHeight() {
        return getHeight() / mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        int itemHeight = getItemHeight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? mTextColorChoose : mTextColor);
            // baseline that centres the letter in its row
            float y = itemHeight * i + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int itemHeight = getItemHeight();
        // The float y over the int row height gives a fractional row, truncated toward zero; the
        // clamp keeps drags above or below the column on the first or last letter, so y = 300 with
        // 19 px rows gives 15 and y = -5 gives 0.
        int index = Math.max(0, Math.min((int) (event.getY() / itemHeight), mLetters.size() - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                // the touched letter is reported at once, as on a move
            case MotionEvent.ACTION_MOVE:
                // Only a change of row is reported and redrawn; since every up or cancel resets
                // mChoose to -1, the first press of each gesture is always reported.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(mLetters.get(index), index, itemHeight);
                    }
                    invalidate();
                }
                // Returning true on the press claims the gesture, so the move and up events that
                // follow reach this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
