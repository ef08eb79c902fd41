package com.lanvivio.yixueyingxiang.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanvivio.yixueyingxiang.app.APP;

/**
 * Toasts that are controlled by the APP.isTOAST flag.
 */
public class ToastUtils {
    /**
     * The flag is copied once, when the class is loaded.
     */
    public static final boolean toast = APP.isTOAST;

    public static void show(Context context, String msg) {
        if (toast) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always shows, whatever the flag says.
     */
    public static void showTip(Context context, String msg) {
         Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        if (toast) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
