package com.lanvivio.yixueyingxiang.app.baike.quicksidebar.tipsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvivio.yixueyingxiang.R;

/**
 * The round tip that shows the touched letter large, beside the side bar: a square as wide as
 * the tips view.
 */
public class QuickSideBarTipsItemView extends View {

    /**
     * Starts empty, so a draw before setText shows only the circle.
     */
    private String mText = "";
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickSideBarTipsItemView(Context context, AttributeSet attrs) {
        // attrs are the enclosing tips view's (its id, size and visibility), not applied to this view
        super(context);
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.theme_color));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to equal the width, and the height spec and both modes are ignored.
        // A width spec of size 0 therefore gives a 0×0 view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the width, so the circle touches all four edges of the square.
        float r = getWidth() / 2f;
        canvas.drawCircle(r, r, r, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mText, r, r - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
