/*
 * Shows plain short or long toasts through the application context or a given context. It also
 * builds one styled toast by hand: a centered TextView on a rounded, partly transparent
 * background.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

/**
 * Toasts; show() uses the application context, so it needs no screen.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(SoftApplication.getContextObject(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Context context, String msg) {
         Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A larger toast in the middle of the screen: white text on a dark rounded box.
     */
    public static void showCheckinTip(Context context, String msg) {
        // Sizes are in dp and are turned into pixels with the display density. At density 2 the 24
        // dp side padding is 48 px and the corner radius is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (24 * density), (int) (16 * density), (int) (24 * density), (int) (16 * density));
        GradientDrawable background = new GradientDrawable();
        // ARGB black with alpha 0xcc (204 of 255), about 80% opaque.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        tv.setBackground(background);
        Toast toast = new Toast(context);
        // A Toast made with new has no view of its own, so one must be set before show(), unlike
        // with makeText.
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
