package com.lanvivio.yixueyingxiang.app.framework.bean;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Uses the default display size in pixels as reported to the given context.
 * WIDTH, HEIGHT (pixels) and SCALE (the display density, pixels per dp) are read once from the
 * system display metrics when the class is first used.
 */
public class Screen {
    public static int WIDTH;
    public static int HEIGHT;
    public static float SCALE;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        SCALE = metrics.density;
    }

    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int  getWidth(Context mContext){
        int width;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int  getHeight(Context mContext){
        int height;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        return height;
    }
}
