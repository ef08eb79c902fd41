/*
 * Implements every BaseImageHandle overload with an empty body, so any call loads nothing, leaves
 * the ImageView unchanged and never invokes a supplied ImageLoadingListener.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageHandleVolley extends BaseImageHandle {



    @Override
    public void showImage(String url, ImageView image) {

    }

    @Override
    public void showImage(String url, ImageView image, int defaultId) {

    }

    @Override
    public void showImage(String url, ImageView image, int defaultId, int width, int height) {

    }

    @Override
    public void showImage(String url, ImageView image, Bitmap.Config imageOptions) {

    }

    @Override
    public void showImage(String url, ImageView image, ImageLoadingListener listener) {

    }

    /**
     * Returns at once without fetching a Bitmap, so a caller waiting on the listener for the image
     * gets no callback.
     */
    @Override
    public void loadImage(String url, ImageLoadingListener listener) {

    }
}
