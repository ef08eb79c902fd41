package com.lanvivio.yixueyingxiang.app.framework.utils;

import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;

import java.util.List;

/**
 * 图片显示尺寸计算: images are fitted to the screen width, but no taller than 1.5 times it.
 */
public class ImageSizeUtil {
    private static final double MAX_RATIO = 1.5;

    /**
     * Fits the image to screen width, but caps the height-to-width ratio at 1.5 by shrinking both
     * sides. Example: width 1080, image 100x300 gives scale 3, then s=2, so 540x1620. The result
     * keeps the image's urls.
     */
    public static QuestionImageBean CalculateImageSize(int screen_width, QuestionImageBean img) {
        int cw = screen_width;
        // The width must be non-zero for a finite scale.
        double scale = img.getHeight() / (img.getWidth() * 1.0);
        int ch = (int) (cw * scale);
        if (scale > MAX_RATIO) {
            double s = scale / MAX_RATIO;
            // Both sides are divided by the same s, which keeps the image's proportions.
            cw = (int) (cw / s);
            ch = (int) (ch / s);
        }
        return new QuestionImageBean(cw, ch, img.getUrl_small(), img.getUrl_normal());
    }

    /**
     * Tallest height when fitted to screen width; any image taller than 1.5 ratio stops the loop
     * and fixes the height at 1.5 times the width. An empty list gives 0.
     */
    public static int getMaxHeight_vp(int screen_width, List<QuestionImageBean> imgs) {
        int max = 0;
        // For example, width 1080 gives a limit of 1620.
        int limit = (int) (screen_width * MAX_RATIO);
        for (QuestionImageBean b : imgs) {
            double scale = b.getHeight() / (b.getWidth() * 1.0);
            // No image can give more than the limit, because any ratio up to 1.5 yields at most
            // that. Stopping here therefore loses nothing.
            if (scale > MAX_RATIO) {
                max = limit;
                break;
            }
            int h = (int) (screen_width * scale);
            if (max < h) {
                max = h;
            }
        }
        return max;
    }
}
