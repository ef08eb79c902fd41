// Stand-in for HighLight (not served by any registry): puts the tip to the left of its target.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class OnLeftPosCallback implements HighLight.OnPosCallback {

    private final float mOffset;

    /**
     * offset: gap between the tip's right edge and the target's left edge.
     */
    public OnLeftPosCallback(float offset) {
        mOffset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = rightMargin + rectF.width() + mOffset;
        marginInfo.topMargin = rectF.top;
    }
}
