package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.res.Resources;

/**
 * dp/px 转换，使用系统的屏幕密度
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 12dp at density 3.0 gives 36px.
     */
    public static int dp2px(float dp) {
        // System resources give the display density without needing a Context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
