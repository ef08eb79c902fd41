package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 箭头: from the start point (sX, sY) to the head at the end point (eX, eY)
 *
 */
public class ArrowPath {
    /**
     * Coordinates are whole pixels, and reset truncates its results toward zero.
     */
    private int sX;
    private int sY;
    private int eX;
    private int eY;
    private Paint paint;

    public ArrowPath(int sX, int sY, int eX, int eY, Paint paint) {
        this.sX = sX;
        this.sY = sY;
        this.eX = eX;
        this.eY = eY;
        this.paint = paint;
    }

    public int getsX() {
        return sX;
    }

    public int getsY() {
        return sY;
    }

    public int geteX() {
        return eX;
    }

    public void seteX(int eX) {
        this.eX = eX;
    }

    public int geteY() {
        return eY;
    }

    public void seteY(int eY) {
        this.eY = eY;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Maps both points back through the matrix's translate and scale only, as OvalPath does:
     * (point - translate) / scale.
     */
    public void reset(Matrix matrix) {
        float[] floats = new float[9];
        matrix.getValues(floats);
        // Example: sX 300 with translate 100 and scale 2 gives 100.
        this.sX = (int) ((this.sX - floats[Matrix.MTRANS_X]) / floats[Matrix.MSCALE_X]);
        this.eX = (int) ((this.eX - floats[Matrix.MTRANS_X]) / floats[Matrix.MSCALE_X]);
        this.sY = (int) ((this.sY - floats[Matrix.MTRANS_Y]) / floats[Matrix.MSCALE_Y]);
        this.eY = (int) ((this.eY - floats[Matrix.MTRANS_Y]) / floats[Matrix.MSCALE_Y]);
    }
}
