// Stand-in for Android Image Cropper (not served by any registry): shows a bitmap under a draggable crop rectangle and returns the part inside it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The image is fitted into the view; the crop rectangle starts over the middle 80% of it.
 * Dragging inside the rectangle moves it, dragging near a corner resizes it.
 */
public class CropImageView extends View {

    private static final int SHADE_COLOR = 0x99000000;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchSlop;
    private final float mMinSize;

    private Bitmap mBitmap;
    private boolean mAutoZoomEnabled;
    private Guidelines mGuidelines;
    /** Where the image is drawn, in view coordinates. */
    private final RectF mImageRect = new RectF();
    /** The crop rectangle in bitmap pixels. */
    private final RectF mCrop = new RectF();
    /** The crop rectangle in view coordinates, as drawn. */
    private final RectF mCropRect = new RectF();

    private int mDragCorner = -1;
    private boolean mDragMove;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mTouchSlop = 24 * density;
        mMinSize = 48 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setColor(0xAAFFFFFF);
        mGuidelinePaint.setStrokeWidth(density);
    }

    /**
     * With auto zoom a small image is enlarged to fill the view; without it, images are only shrunk to fit.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        mAutoZoomEnabled = autoZoomEnabled;
        layoutImage();
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mCrop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mCrop.inset(bitmap.getWidth() / 10f, bitmap.getHeight() / 10f);
        }
        layoutImage();
    }

    /**
     * The part of the bitmap under the crop rectangle, or null without a bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int left = clamp(Math.round(mCrop.left), 0, mBitmap.getWidth() - 1);
        int top = clamp(Math.round(mCrop.top), 0, mBitmap.getHeight() - 1);
        int right = clamp(Math.round(mCrop.right), left + 1, mBitmap.getWidth());
        int bottom = clamp(Math.round(mCrop.bottom), top + 1, mBitmap.getHeight());
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        mImageRect.setEmpty();
        mCropRect.setEmpty();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap != null && width > 0 && height > 0) {
            float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
            if (!mAutoZoomEnabled) {
                scale = Math.min(scale, 1f);
            }
            float imageWidth = mBitmap.getWidth() * scale;
            float imageHeight = mBitmap.getHeight() * scale;
            float left = getPaddingLeft() + (width - imageWidth) / 2;
            float top = getPaddingTop() + (height - imageHeight) / 2;
            mImageRect.set(left, top, left + imageWidth, top + imageHeight);
            updateCropRect();
        }
        invalidate();
    }

    private void updateCropRect() {
        float scale = mImageRect.width() / mBitmap.getWidth();
        mCropRect.set(mImageRect.left + mCrop.left * scale, mImageRect.top + mCrop.top * scale,
                mImageRect.left + mCrop.right * scale, mImageRect.top + mCrop.bottom * scale);
    }

    private void keepCropRect() {
        float scale = mBitmap.getWidth() / mImageRect.width();
        mCrop.set((mCropRect.left - mImageRect.left) * scale, (mCropRect.top - mImageRect.top) * scale,
                (mCropRect.right - mImageRect.left) * scale, (mCropRect.bottom - mImageRect.top) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(mImageRect, Path.Direction.CW);
        shade.addRect(mCropRect, Path.Direction.CW);
        Paint shadePaint = new Paint();
        shadePaint.setColor(SHADE_COLOR);
        canvas.drawPath(shade, shadePaint);

        if (mGuidelines == Guidelines.ON) {
            float thirdWidth = mCropRect.width() / 3;
            float thirdHeight = mCropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                float x = mCropRect.left + thirdWidth * i;
                float y = mCropRect.top + thirdHeight * i;
                canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mGuidelinePaint);
                canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mGuidelinePaint);
            }
        }
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners and the inside take a drag here. The library also lets
                // each edge of the crop window be dragged on its own.
                mDragCorner = findCorner(x, y);
                mDragMove = mDragCorner < 0 && mCropRect.contains(x, y);
                mLastX = x;
                mLastY = y;
                return mDragCorner >= 0 || mDragMove;
            case MotionEvent.ACTION_MOVE:
                if (mDragCorner >= 0) {
                    resize(x, y);
                } else if (mDragMove) {
                    move(x - mLastX, y - mLastY);
                }
                keepCropRect();
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragCorner = -1;
                mDragMove = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none.
     */
    private int findCorner(float x, float y) {
        float[][] corners = {
                {mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                {mCropRect.right, mCropRect.bottom}, {mCropRect.left, mCropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= mTouchSlop && Math.abs(y - corners[i][1]) <= mTouchSlop) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        float minWidth = Math.min(mMinSize, mImageRect.width());
        float minHeight = Math.min(mMinSize, mImageRect.height());
        if (mDragCorner == 0 || mDragCorner == 3) {
            mCropRect.left = clamp(x, mImageRect.left, mCropRect.right - minWidth);
        } else {
            mCropRect.right = clamp(x, mCropRect.left + minWidth, mImageRect.right);
        }
        if (mDragCorner == 0 || mDragCorner == 1) {
            mCropRect.top = clamp(y, mImageRect.top, mCropRect.bottom - minHeight);
        } else {
            mCropRect.bottom = clamp(y, mCropRect.top + minHeight, mImageRect.bottom);
        }
    }

    private void move(float dx, float dy) {
        dx = clamp(dx, mImageRect.left - mCropRect.left, mImageRect.right - mCropRect.right);
        dy = clamp(dy, mImageRect.top - mCropRect.top, mImageRect.bottom - mCropRect.bottom);
        mCropRect.offset(dx, dy);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Only ON exists here. The library's enum also has OFF and ON_TOUCH. In this stub any value
     * other than ON, null included, draws no guidelines.
     */
    public enum Guidelines {
        ON
    }
}
