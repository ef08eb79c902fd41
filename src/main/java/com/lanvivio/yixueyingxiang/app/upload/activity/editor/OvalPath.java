/*
 * Pairs an oval's bounding rectangle with the Paint used to draw it; reset maps the rectangle back
 * through a matrix so it is stored in unscaled coordinates.
 */
package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 椭圆
 *
 */
public class OvalPath {
    private RectF  rectF;
    private Paint paint;

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public OvalPath(){}
    public OvalPath(RectF rectF, Paint paint){
        this.rectF=rectF;
        this.paint=paint;
    }

    public void reset(Matrix matrix) {
        float[] floats=new float[9];
        matrix.getValues(floats);
        // For each edge, the translation is subtracted and the result divided by the scale,
        // undoing a scale-then-translate mapping; rotation and skew are ignored. The int cast
        // drops fractions: left 215 with translate 10 and scale 2 becomes 102. rectF must already
        // be set.
        this.rectF.left= (int) ((this.rectF.left-floats[Matrix.MTRANS_X])/floats[Matrix.MSCALE_X]);
        this.rectF.right= (int) ((this.rectF.right-floats[Matrix.MTRANS_X])/floats[Matrix.MSCALE_X]);
        this.rectF.top= (int) ((this.rectF.top-floats[Matrix.MTRANS_Y])/floats[Matrix.MSCALE_Y]);
        this.rectF.bottom= (int) ((this.rectF.bottom-floats[Matrix.MTRANS_Y])/floats[Matrix.MSCALE_Y]);

    }
}
