/*
 * Shared helpers for click timing, external storage checks, image display sizing and cache
 * directory lookup. All three CacuImageSize overloads apply the same rule: scale an image to the
 * screen width, and shrink it when its height-to-width ratio is over 1.5. getMaxHeight_vp and
 * getMaxHeight find the tallest height a set of images would need at that width, under the same
 * 1.5 ratio cap.
 */
package com.lanvivio.yixueyingxiang.app;

import android.content.Context;
import android.os.Environment;

import com.lanvivio.yixueyingxiang.bean.ImageBean;
import com.lanvivio.yixueyingxiang.bean.LocalImageBean;
import com.lanvivio.yixueyingxiang.bean.QuestionImageBean;

import java.io.File;
import java.util.List;

/**
 * 精典通用方法
 */
public class Util {

    /**
     * True when the gap since lastClickTime is 0 to 1000 ms inclusive. Example: last 5000, now
     * 5800 gives 800, so true. A lastClickTime in the future gives a negative gap, so false.
     */
    public static boolean isDoubleClick(long lastClickTime) {
        long timeD;
        long time = System.currentTimeMillis();
        timeD = time - lastClickTime;
        if (0 <= timeD && timeD <= 1000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Any exception while reading the storage state counts as no card.
     */
    public static boolean isSDCardAvailable() {
        boolean exist = false;
        try {
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                exist = true;
            } else {
                exist = false;
            }
        } catch (Exception e) {
            exist = false;
            e.printStackTrace();
        }
        return exist;
    }


    /**
     * Width is set to the screen width and height follows the aspect ratio. If height/width is
     * over 1.5, both sides are divided by ratio/1.5, which caps the height at 1.5 times the screen
     * width. Example: screen 1000, image 400x800 gives ratio 2.0 and height 2000; s is 1.333, so
     * the result is 750x1500.
     */
    public static QuestionImageBean CacuImageSize(int screen_width, QuestionImageBean img) {
        int cw = screen_width;
        double scale = img.getHeight() / (img.getWidth() * 1.0);
        int ch = (int) (cw * scale);
        double middle = 1.5;
        if (scale > middle) {
            double s = scale / middle;
            cw = (int) (cw / s);
            ch = (int) (ch / s);
        }
        QuestionImageBean bean = new QuestionImageBean();
        bean.setHeight(ch);
        bean.setWidth(cw);
        return bean;
    }

    /**
     * Same sizing rule, returning an ImageBean.
     */
    public static ImageBean CacuImageSize(int screen_width, ImageBean img) {
        int cw = screen_width;
        double scale = img.getHeight() / (img.getWidth() * 1.0);
        int ch = (int) (cw * scale);
        double middle = 1.5;
        if (scale > middle) {
            double s = scale / middle;
            cw = (int) (cw / s);
            ch = (int) (ch / s);
        }
        ImageBean bean = new ImageBean();
        bean.setHeight(ch);
        bean.setWidth(cw);
        return bean;
    }

    /**
     * Same sizing rule; a LocalImageBean input yields an ImageBean.
     */
    public static ImageBean CacuImageSize(int screen_width, LocalImageBean img) {
        int cw = screen_width;
        double scale = img.getHeight() / (img.getWidth() * 1.0);
        int ch = (int) (cw * scale);
        double middle = 1.5;
        if (scale > middle) {
            double s = scale / middle;
            cw = (int) (cw / s);
            ch = (int) (ch / s);
        }
        ImageBean bean = new ImageBean();
        bean.setHeight(ch);
        bean.setWidth(cw);
        return bean;
    }

    /**
     * Returns 0 for an empty list. The first image with a ratio over 1.5 ends the loop with the
     * cap of screen_width*1.5; otherwise the tallest scaled height wins. Example: screen 1000,
     * ratios 0.5 and 1.2 give 1200.
     */
    public static int getMaxHeight_vp(int screen_width, List<QuestionImageBean> imgs) {
        int max = 0;
        int MAX = (int) (screen_width * 1.5);
        for (QuestionImageBean b : imgs) {
            double scale = b.getHeight() / (b.getWidth() * 1.0);
            if (scale > 1.5) {
                max = MAX;
                break;
            }
            int h = (int) (screen_width * scale);
            if (max < h) {
                max = h;
            }
        }
        return max;
    }

    /**
     * Same maximum-height rule for ImageBean lists.
     */
    public static int getMaxHeight(int screen_width, List<ImageBean> imgs) {
        int max = 0;
        int MAX = (int) (screen_width * 1.5);
        for (ImageBean b : imgs) {
            double scale = b.getHeight() / (b.getWidth() * 1.0);
            if (scale > 1.5) {
                max = MAX;
                break;
            }
            int h = (int) (screen_width * scale);
            if (max < h) {
                max = h;
            }
        }
        return max;
    }



    /**
     * Uses the app folder under external storage when it is mounted or is not removable, and the
     * internal cache directory otherwise. The chosen directory is created if it is missing, and
     * its path is returned.
     */
    public static String getDiskCacheDir(Context context) {

        //Environment.getExternalStorageState()：SD卡的状态
        //Environment.getExternalStorageDirectory()：SD卡路径
        String cachePath;
        Print.debug("Environment:" + Environment.getExternalStorageState());
        File cache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cache = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/"
                    + context.getPackageName() + "/cache/");
            Print.debug("有权限");
        } else {
            Print.debug("else");
            cache = context.getCacheDir();
        }
        if (!cache.exists()) {
            Print.debug("mkdirs");
            cache.mkdirs();
        }
        cachePath = cache.getPath();
        Print.debug("cachePath:" + cachePath);
        return cachePath;
    }
}
