/*
 * Gives the app one static entry point for displaying and loading images, forwarding every call
 * unchanged to a single BaseImageHandle. The handle starts as the ImageHandleImageLoader instance,
 * and setImageHandle replaces it for every later call anywhere in the app, since all the methods
 * read the same static field.
 */
package com.lanvivio.yixueyingxiang.app.framework.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanvivio.yixueyingxiang.app.framework.core.image.BaseImageHandle;
import com.lanvivio.yixueyingxiang.app.framework.core.image.ImageHandleImageLoader;

public class ImageLoader {
    /**
     * Passing null to setImageHandle makes every later showImage or loadImage call throw
     * NullPointerException.
     */
    private static BaseImageHandle sDefaultImageHandle = ImageHandleImageLoader.getInstance();

    public static void setImageHandle(BaseImageHandle imageHandle) {
        sDefaultImageHandle = imageHandle;
    }

    public static void showImage(String imageUri, ImageView imageView) {
        sDefaultImageHandle.showImage(imageUri, imageView);
    }

    public static void showImage(String imageUri, ImageView imageView, int size) {
        sDefaultImageHandle.showImage(imageUri, imageView, size);
    }

    public static void showImage(String imageUri, ImageView imageView, Bitmap.Config format) {
        sDefaultImageHandle.showImage(imageUri, imageView, format);
    }

    public static void showImage(String imageUri, ImageView imageView, int size, int defaultRes, int failedRes) {
        sDefaultImageHandle.showImage(imageUri, imageView, size, defaultRes, failedRes);
    }

    public static void showImage(String imageUri, ImageView imageView, ImageLoadingListener imageLoadingListener) {
        sDefaultImageHandle.showImage(imageUri, imageView, imageLoadingListener);
    }

    /**
     * Takes no ImageView and returns nothing, so the listener is the only way this call reports
     * its outcome to the caller.
     */
    public static void loadImage(String imageUri, ImageLoadingListener imageLoadingListener) {
        sDefaultImageHandle.loadImage(imageUri, imageLoadingListener);
    }

}
