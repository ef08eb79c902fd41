package com.lanvivio.yixueyingxiang.utils;

import android.content.Context;
import android.view.WindowManager;

/**
 * Uses the default display size in pixels as reported to the given context.
 */
public class Screen {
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
