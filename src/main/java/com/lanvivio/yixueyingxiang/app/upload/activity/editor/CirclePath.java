package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 圆: center (cx, cy) and radius
 *
 */
public class CirclePath {
    private float cx;
    private float cy;
    private float radius;
    private Paint paint;

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Maps the circle back through the matrix's translate and scale only, as OvalPath does: the
     * center becomes (center - translate) / scale and the radius radius / scale.
     */
    public void reset(Matrix matrix) {
        float[] floats = new float[9];
        matrix.getValues(floats);
        this.cx = (this.cx - floats[Matrix.MTRANS_X]) / floats[Matrix.MSCALE_X];
        this.cy = (this.cy - floats[Matrix.MTRANS_Y]) / floats[Matrix.MSCALE_Y];
        // The radius uses the x scale only. Example: cx 300 with translate 100 and scale 2 gives
        // cx 100, and radius 40 gives 20.
        this.radius = this.radius / floats[Matrix.MSCALE_X];
    }
}
