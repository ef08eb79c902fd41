/*
 * Reads the display density and the default display's width and height in pixels. The dp variants
 * divide the pixel size by the density.
 */
package com.lanvivio.yixueyingxiang.imageselector.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class SysUtils {

    /**
     * The density factor: multiply dp by it to get px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPix(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenWidthDp(Context context) {
        float scale = getDensity(context);
        // The cast truncates, e.g. 1080 px at density 3.0 gives 360 dp, and 1081 px gives 360.33,
        // which becomes 360.
        return (int) (getScreenWidthPix(context) / scale);
    }

    public static int getScreenHeightPix(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    public static int getScreenHeightDp(Context context) {
        float scale = getDensity(context);
        // Same conversion as the width: for example 1920 px at density 2.75 gives 698.18, which
        // truncates to 698 dp.
        return (int) (getScreenHeightPix(context) / scale);
    }
}
