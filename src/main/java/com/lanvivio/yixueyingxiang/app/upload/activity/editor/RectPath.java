package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 矩形: two opposite corners (left, top) and (right, bottom); right may be less than left.
 *
 */
public class RectPath {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private Paint paint;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Maps the corners back through the matrix's translate and scale only, as OvalPath does:
     * (edge - translate) / scale.
     */
    public void reset(Matrix matrix) {
        float[] floats = new float[9];
        matrix.getValues(floats);
        // Each edge is mapped on its own, so a reversed rectangle stays reversed. Example: left
        // 300 with translate 100 and scale 2 gives 100, and right 500 gives 200.
        this.left = (this.left - floats[Matrix.MTRANS_X]) / floats[Matrix.MSCALE_X];
        this.right = (this.right - floats[Matrix.MTRANS_X]) / floats[Matrix.MSCALE_X];
        this.top = (this.top - floats[Matrix.MTRANS_Y]) / floats[Matrix.MSCALE_Y];
        this.bottom = (this.bottom - floats[Matrix.MTRANS_Y]) / floats[Matrix.MSCALE_Y];
    }
}
