// Stand-in for HighLight (not served by any registry): the overlay that dims the screen, leaves the target lit and holds the tip views.
package zhy.com.highlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;

public class HightLightView extends FrameLayout {

    private static final int MASK_COLOR = 0xCC000000;

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> mRects = new ArrayList<>();
    private final List<HighLight.LightShape> mShapes = new ArrayList<>();

    public HightLightView(Context context) {
        super(context);
        setWillNotDraw(false);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Adds a lit area, rect being in this view's coordinates.
     */
    public void addLight(RectF rect, HighLight.LightShape shape) {
        mRects.add(rect);
        mShapes.add(shape);
        invalidate();
    }

    public void clearLights() {
        mRects.clear();
        mShapes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(MASK_COLOR);
        for (int i = 0; i < mRects.size(); i++) {
            mShapes.get(i).draw(canvas, mRects.get(i), mClearPaint);
        }
        canvas.restoreToCount(layer);
    }
}
