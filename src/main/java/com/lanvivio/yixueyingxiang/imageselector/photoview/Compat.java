/*
 * Runs a task on a view after 16 ms, about one frame at 60 fps, through postDelayed.
 */
package com.lanvivio.yixueyingxiang.imageselector.photoview;

import android.view.View;

public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 16;

    public static void postOnAnimation(View view, Runnable r) {
        view.postDelayed(r, SIXTY_FPS_INTERVAL);
    }
}
