// Stand-in for HighLight (not served by any registry): lights the target as a circle around its centre.
package zhy.com.highlight.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class CircleLightShape implements HighLight.LightShape {

    private final float mDx;
    private final float mDy;
    private final float mBlurRadius;

    /**
     * dx, dy: how far the lit area reaches past the target on each side; blurRadius: softness of its edge.
     */
    public CircleLightShape(float dx, float dy, float blurRadius) {
        mDx = dx;
        mDy = dy;
        mBlurRadius = blurRadius;
    }

    @Override
    public void draw(Canvas canvas, RectF rect, Paint paint) {
        paint.setMaskFilter(mBlurRadius > 0 ? new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL) : null);
        float radius = Math.max(rect.width() + 2 * mDx, rect.height() + 2 * mDy) / 2;
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
    }
}
