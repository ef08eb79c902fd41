/*
 * Draws a gauge: a background arc, a progress arc covering a percentage of it, a round cursor with
 * a shadow at the progress end, and the value, unit and description as text in the middle. Styling
 * is read once from XML in initProperty, with dp defaults scaled by display density. onMeasure
 * derives the radius and arc rectangle from the width, and onDraw uses them on every pass.
 * setProgress stores the value as a string and requests a redraw; the class handles no touch
 * input.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanvivio.yixueyingxiang.R;

public class CircleSeekbar extends View {
    private static final int DEFAULT_COLOR = Color.parseColor("#77AAEC");
    private static final int DEFAULT_BACKGROUND = Color.parseColor("#EAEAEA");

    private static final String DEFAULT_VALUE = "0";
    private static final String DEFAULT_UNIT = "%";

    /**
     * Canvas arc angles are in degrees, clockwise from the 3 o'clock direction. With the defaults
     * the arc runs from 150 to 390 degrees, leaving a 120-degree gap centred at the bottom.
     */
    private int mStartAngle = 150;
    private int mSweepAngle = 240;

    //光标颜色
    private int mCursorColor;

    //光标大小
    private float mCursorRadius;

    //光标阴影颜色
    private int mCursorShadow;

    //光标阴影范围
    private float mCursorShadowRadius;

    //进度条控件画笔
    private Paint mPaint = new Paint();

    //光标画笔
    private Paint mPaintCursor = new Paint();

    //文本显示画笔
    private Paint mPaintText = new Paint();

    //进度条绘制区域
    private RectF mRectF = new RectF();

    //背景色
    private int mProgressBackgroundColor;

    //背景色描绘笔宽
    private float mProgressBackgroundStrokeWidth;

    //进度颜色
    private int mProgressColor;

    //进度描绘笔宽
    private float mProgressStrokeWidth;

    //数据值
    private String mProgressValue;

    //数据值颜色
    private int mProgressValueColor;

    //数据值大小
    private float mProgressValueSize;

    //单位显示
    private String mProgressUnit;

    //单位颜色
    private int mProgressUnitColor;

    //单位大小
    private float mProgressUnitSize;

    //描述文字
    private String mProgressDesc;

    //描述颜色
    private int mProgressDescColor;

    //描述大小
    private float mProgressDescSize;


    //半径
    private float mRadius;

    //屏幕密度
    private float mScale;

    /**
     * onDraw reuses this rectangle to receive the value text's bounds instead of allocating one on
     * each pass.
     */
    private Rect mProgressBounds = new Rect();

    public CircleSeekbar(Context context) {
        this(context, null);
    }

    public CircleSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Density must be read before initProperty, because its dp defaults are multiplied by it.
        mScale = context.getResources().getDisplayMetrics().density;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekbar, defStyle, 0);
        initProperty(arr);

        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = MeasureSpec.getSize(widthMeasureSpec);
        // The shadow diameter is taken off the width so the shadow, centred on the arc, stays
        // inside the view. For example, a width of 300px with a 54px shadow gives a radius of 123
        // and a rectangle from 27 to 273. Only the width is used, so the square drawing area fits
        // only when the view is at least as tall as it is wide.
        mRadius = ((width - mCursorShadowRadius) / 2);
        mRectF.set(mCursorShadowRadius / 2, mCursorShadowRadius / 2, mRadius * 2 + mCursorShadowRadius/2, mRadius * 2 + mCursorShadowRadius/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mProgressBackgroundStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawArc(mRectF, mStartAngle, mSweepAngle, false, mPaint);

        // Progress is a percentage of the sweep, truncated to whole degrees; value 50 with sweep
        // 240 gives 120. mProgressValue must parse as a number here.
        int currentAngle = (int) (mSweepAngle * Float.valueOf(mProgressValue) / 100);

        // Places the cursor on the arc at its end angle, converting degrees to radians. The
        // circle's centre is mRadius + shadow/2 on both axes, matching mRectF; start 150 plus 120
        // gives 270, the top of the circle.
        float cursorX = (float) (mRadius + mCursorShadowRadius/2 + mRadius * Math
                .cos(((mStartAngle + currentAngle)) * 3.14 / 180));
        float cursorY = (float) (mRadius + mCursorShadowRadius/2 + mRadius * Math
                .sin(((mStartAngle + currentAngle)) * 3.14 / 180));

        mPaintCursor.setStyle(Paint.Style.FILL);
        mPaintCursor.setColor(mCursorShadow);
        mPaintCursor.setAntiAlias(true);
        // The cursor size attributes act as diameters and are halved to get the drawn radius, so
        // the shadow circle extends past the cursor drawn over it.
        canvas.drawCircle(cursorX, cursorY, mCursorShadowRadius/2, mPaintCursor);
        mPaintCursor.setColor(mCursorColor);
        canvas.drawCircle(cursorX, cursorY, mCursorRadius/2, mPaintCursor);

        mPaint.setColor(mProgressColor);
        // A zero-degree arc is skipped, so progress 0 shows only the background arc and the
        // cursor.
        if (currentAngle > 0) {
            canvas.drawArc(mRectF, mStartAngle, currentAngle, false, mPaint);
        }

        // The unit width must be measured at the unit size before the paint switches to the value
        // size.
        mPaintText.setTextSize(mProgressUnitSize);
        float unitWidth = mPaintText.measureText(mProgressUnit);
        mPaintText.setColor(mProgressValueColor);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(mProgressValueSize);
        mPaintText.setAntiAlias(true);
        mPaintText.getTextBounds(mProgressValue, 0,mProgressValue.length(),mProgressBounds);
        float progressWidth = mPaintText.measureText(mProgressValue);

        float progressHeight = (float)mProgressBounds.height();
        float startX = mRadius + mCursorShadowRadius/2;
        // This lowers the baseline by a third of the value's glyph height, so the digits sit near
        // the circle's centre.
        float startY = startX + (progressHeight / 3);
        int valueSpaceWidth = 5;
        // With CENTER alignment, x is the middle of the text. Shifting left by half the unit
        // width, plus 5px, keeps the value and unit together as a centred pair.
        canvas.drawText(mProgressValue, startX - unitWidth/2 + valueSpaceWidth, startY, mPaintText);
        mPaintText.setTextSize(mProgressUnitSize);
        mPaintText.setColor(mProgressUnitColor);
        // The unit is also centre-aligned; its centre goes where the right edge of a value centred
        // at startX would be.
        canvas.drawText(mProgressUnit, startX + (progressWidth / 2), startY, mPaintText);

        mPaintText.setTextSize(mProgressDescSize);
        mPaintText.setColor(mProgressDescColor);
        // The description baseline sits 1.85 radii from the top, in the gap below the arc.
        canvas.drawText(mProgressDesc, startX, mRadius * 1.85f, mPaintText);

    }

    /**
     * Any int is accepted. A value above 100 draws the progress past the sweep, and a negative one
     * puts the cursor before the start angle.
     */
    public void setProgress(int progress) {
        mProgressValue = String.valueOf(progress);
        invalidate();
    }

    public int getProgress() {
        // This parses the stored string, so a non-integer value set from XML, such as "12.5",
        // makes it throw NumberFormatException.
        return Integer.valueOf(mProgressValue);
    }

    private void initProperty(TypedArray a){
        mStartAngle = a.getInteger(R.styleable.CircleSeekbar_startAngle, mStartAngle);
        mSweepAngle = a.getInteger(R.styleable.CircleSeekbar_sweepAngle, mSweepAngle);

        mProgressBackgroundColor = a.getColor(R.styleable.CircleSeekbar_progressBackgroundColor, DEFAULT_BACKGROUND);
        mProgressBackgroundStrokeWidth = a.getDimension(R.styleable.CircleSeekbar_progressBackgroundStrokeWidth, 6.0f * mScale);
        mProgressColor = a.getColor(R.styleable.CircleSeekbar_progressColor, DEFAULT_COLOR);
        mProgressStrokeWidth = a.getDimension(R.styleable.CircleSeekbar_progressStrokeWidth, 6.0f * mScale);

        mCursorColor = a.getColor(R.styleable.CircleSeekbar_cursorColor, DEFAULT_COLOR);
        mCursorRadius = a.getDimension(R.styleable.CircleSeekbar_cursorRadius, 12.0f * mScale);

        mCursorShadow = a.getColor(R.styleable.CircleSeekbar_cursorShadow, Color.parseColor("#BBD4F5"));
        mCursorShadowRadius = a.getDimension(R.styleable.CircleSeekbar_cursorShadowRadius, 18.0f * mScale);

        String progressValue = a.getString(R.styleable.CircleSeekbar_progressValue);
        // An empty or missing attribute falls back to "0", so mProgressValue is never null.
        mProgressValue = TextUtils.isEmpty(progressValue) ? DEFAULT_VALUE : progressValue;

        mProgressValueColor = a.getColor(R.styleable.CircleSeekbar_progressValueColor, DEFAULT_COLOR);
        mProgressValueSize = a.getDimension(R.styleable.CircleSeekbar_progressValueSize, 64.0f * mScale);

        String progressUnit = a.getString(R.styleable.CircleSeekbar_progressUnit);
        mProgressUnit = TextUtils.isEmpty(progressUnit) ? DEFAULT_UNIT : progressUnit;
        mProgressUnitColor = a.getColor(R.styleable.CircleSeekbar_progressUnitColor, DEFAULT_COLOR);
        mProgressUnitSize = a.getDimension(R.styleable.CircleSeekbar_progressUnitSize, mScale * 32);

        String progressDesc = a.getString(R.styleable.CircleSeekbar_progressDesc);
        mProgressDesc = TextUtils.isEmpty(progressDesc) ? "" : progressDesc;
        mProgressDescColor = a.getColor(R.styleable.CircleSeekbar_progressDescColor, DEFAULT_COLOR);
        mProgressDescSize = a.getDimension(R.styleable.CircleSeekbar_progressDescSize, 20.0f * mScale);
    }
}
