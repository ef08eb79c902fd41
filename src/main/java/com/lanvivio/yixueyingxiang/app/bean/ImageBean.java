package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One image of a post's image set: its URL and its size in pixels.
 */
public class ImageBean implements Serializable {
    private String url;
    private int width;
    private int height;

    public ImageBean(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Overwrites url, width and height from the given bean.
     */
    public void copy(ImageBean imageBean) {
        // Copies into this instance instead of replacing it, so every holder of this reference
        // sees the new url and size together.
        url = imageBean.getUrl();
        width = imageBean.getWidth();
        height = imageBean.getHeight();
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
