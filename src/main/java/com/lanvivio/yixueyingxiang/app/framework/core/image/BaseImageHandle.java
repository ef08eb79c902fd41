package com.lanvivio.yixueyingxiang.app.framework.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载工具父类
 *
 */
public abstract class BaseImageHandle {

    /**
     * 以默认的配置展示图片，一般用于不重要的图片，比如列表的图片
     *
     */
    public abstract void showImage(String url, ImageView image);

    /**
     * 为重要的图片配置
     *
     */
    public abstract void showImage(String url, ImageView image, int defaultId);
    /**
     * 为重要的图片配置
     *
     */
    public abstract void showImage(String url, ImageView image, int defaultId, int width, int height);

    /**
     * 为重要的图片配置
     *
     */
    public abstract void showImage(String url, ImageView image,
                                   Bitmap.Config imageOptions);

    /**
     * 可以监听加载的状态，给加载后刷新,比如调整大小
     *
     */
    public abstract void showImage(String url, ImageView image,
                                   ImageLoadingListener listener);

    /**
     * 加载图片，获取bitmap对象
     *
     */
    public abstract void loadImage(String url, ImageLoadingListener listener);

}
