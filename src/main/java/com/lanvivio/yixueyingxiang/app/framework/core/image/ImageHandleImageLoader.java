/*
 * Implements BaseImageHandle's display calls on Universal-Image-Loader's global ImageLoader. The
 * private constructor configures the loader once, with memory and disk caching as the defaults.
 * Each showImage variant starts from those defaults. The placeholder variants clone them and add
 * one image. The size variant also fixes the decode target, and the Bitmap.Config variant changes
 * only the pixel format.
 */
package com.lanvivio.yixueyingxiang.app.framework.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

/**
 * 基于Universal-Image-Loader的图片加载：图片缓存在内存和磁盘（应用的缓存目录）中
 */
public class ImageHandleImageLoader extends BaseImageHandle {
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDefaultOptions;

    private ImageHandleImageLoader() {
        mDefaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(SoftApplication.getContextObject())
                .defaultDisplayImageOptions(mDefaultOptions)
                .build();
        mImageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that must be initialised before any display
        // call; the holder class makes this constructor run once.
        mImageLoader.init(configuration);
    }

    /**
     * Created on the first getInstance call, once the application exists.
     */
    private static class InstanceHolder {
        private static final ImageHandleImageLoader INSTANCE = new ImageHandleImageLoader();
    }

    public static ImageHandleImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The default image shows while loading, for an empty url and when loading fails.
     */
    private DisplayImageOptions getOptions(int defaultId) {
        // Builds a fresh options object on each call, since built options cannot be changed; the
        // caching settings come from cloneFrom.
        return new DisplayImageOptions.Builder()
                .cloneFrom(mDefaultOptions)
                .showImageOnLoading(defaultId)
                .showImageForEmptyUri(defaultId)
                .showImageOnFail(defaultId)
                .build();
    }

    @Override
    public void showImage(String url, ImageView image) {
        mImageLoader.displayImage(url, image, mDefaultOptions);
    }

    @Override
    public void showImage(String url, ImageView image, int defaultId) {
        mImageLoader.displayImage(url, image, getOptions(defaultId));
    }

    @Override
    public void showImage(String url, ImageView image, int defaultId, int width, int height) {
        // Decodes for the given width and height instead of the view's measured size, for example
        // 200 by 200 for a thumbnail. The two nulls mean no loading or progress listener.
        mImageLoader.displayImage(url, new ImageViewAware(image), getOptions(defaultId), new ImageSize(width, height), null, null);
    }

    @Override
    public void showImage(String url, ImageView image, Bitmap.Config imageOptions) {
        // For example, RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, which halves a
        // bitmap's memory.
        mImageLoader.displayImage(url, image, new DisplayImageOptions.Builder()
                .cloneFrom(mDefaultOptions)
                .bitmapConfig(imageOptions)
                .build());
    }

    @Override
    public void showImage(String url, ImageView image, ImageLoadingListener listener) {
        mImageLoader.displayImage(url, image, mDefaultOptions, listener);
    }

    @Override
    public void loadImage(String url, ImageLoadingListener listener) {
        // Loads and decodes the image without a view; the bitmap arrives only through the
        // listener.
        mImageLoader.loadImage(url, mDefaultOptions, listener);
    }

    /**
     * 已解码图片的内存缓存，键由MemoryCacheUtils.generateKey生成
     */
    public MemoryCache getMemoryCache() {
        return mImageLoader.getMemoryCache();
    }

    /**
     * 清除内存和磁盘中的图片缓存
     */
    public void clearCache() {
        mImageLoader.clearMemoryCache();
        // Deletes the cached files on the calling thread.
        mImageLoader.clearDiskCache();
    }
}
