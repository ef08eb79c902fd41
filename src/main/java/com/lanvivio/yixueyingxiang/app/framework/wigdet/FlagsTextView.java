/*
 * Keeps the plain name and the flag list in fields and rebuilds the shown text from both in
 * compose(): the name, then each non-empty flag after a space, drawn by FlagSpan as a badge.
 * setText stores a new name and recomposes. setFlags recomposes with mComposing set, so the
 * overriding setText passes the built text through instead of taking it as the name. Badge sizes
 * follow the view's text size and the display density.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A name followed by small badges, one per flag of the user (setFlags); setText changes the name
 * and keeps the badges.
 */
public class FlagsTextView extends TextView {
    /**
     * Fill color of every badge box, fully opaque.
     */
    private static final int FLAG_BACKGROUND = 0xfff5a623;
    /**
     * Badge text is 3/4 of the view's text size, e.g. 12 px on 16 px text.
     */
    private static final float FLAG_TEXT_SCALE = 0.75f;

    // no initializers: TextView's constructor already calls setText before they would run
    private CharSequence mName;
    /**
     * A private copy of the caller's list, so later changes to that list do not alter the badges.
     * null means no badges.
     */
    private List<String> mFlags;
    /**
     * True only while setFlags sets composed text, so that setText does not take that text as the
     * name.
     */
    private boolean mComposing;

    public FlagsTextView(Context context) {
        super(context);
    }

    public FlagsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Composed text must not become mName, or each setFlags call would add badges to a name
        // that already holds them.
        if (mComposing) {
            super.setText(text, type);
            return;
        }
        // Any other text, including text from the super constructor or XML, becomes the name and
        // gets the current badges appended.
        mName = text;
        super.setText(compose(), type);
    }

    /**
     * Null or an empty list removes the badges.
     */
    public void setFlags(List<String> flags) {
        mFlags = flags == null ? null : new ArrayList<>(flags);
        mComposing = true;
        // The one-argument setText ends in the overridden two-argument one, hence the flag set
        // around this call.
        setText(compose());
        mComposing = false;
    }

    private CharSequence compose() {
        CharSequence name = mName == null ? "" : mName;
        if (mFlags == null || mFlags.isEmpty()) {
            return name;
        }
        // Spans are set on a copy of the name, so spans already in the name are kept and the
        // caller's text is untouched.
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        for (String flag : mFlags) {
            if (TextUtils.isEmpty(flag)) {
                continue;
            }
            // The space is left outside the span. Name "Li" with flags ["VIP", ""] gives "Li VIP"
            // with the span over "VIP" only.
            builder.append(' ');
            int start = builder.length();
            builder.append(flag);
            builder.setSpan(new FlagSpan(getResources().getDisplayMetrics().density), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The flag's text, smaller and white, on a rounded colored box.
     */
    private static class FlagSpan extends ReplacementSpan {
        private final float mPadding;
        private final float mRadius;

        FlagSpan(float density) {
            mPadding = 4 * density;
            mRadius = 2 * density;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint flagPaint = flagPaint(paint);
            // This width must match what draw() paints: the reduced-size text plus padding on both
            // sides.
            return Math.round(flagPaint.measureText(text, start, end) + 2 * mPadding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Paint flagPaint = flagPaint(paint);
            Paint.FontMetrics metrics = flagPaint.getFontMetrics();
            float width = flagPaint.measureText(text, start, end) + 2 * mPadding;
            // The box is centered on the line, not on the baseline, and is as tall as the small
            // font's ascent to descent.
            float centerY = (top + bottom) / 2f;
            float height = metrics.descent - metrics.ascent;
            RectF box = new RectF(x, centerY - height / 2, x + width, centerY + height / 2);
            int color = flagPaint.getColor();
            flagPaint.setColor(FLAG_BACKGROUND);
            canvas.drawRoundRect(box, mRadius, mRadius, flagPaint);
            flagPaint.setColor(Color.WHITE);
            // Putting the baseline at centerY minus half of ascent plus descent centers the glyphs
            // vertically in the box.
            canvas.drawText(text, start, end, x + mPadding, centerY - (metrics.ascent + metrics.descent) / 2, flagPaint);
            flagPaint.setColor(color);
        }

        private Paint flagPaint(Paint paint) {
            // This is a copy, so shrinking the text size leaves the paint TextView passes in
            // unchanged for the rest of the line.
            Paint flagPaint = new Paint(paint);
            flagPaint.setTextSize(paint.getTextSize() * FLAG_TEXT_SCALE);
            return flagPaint;
        }
    }
}
