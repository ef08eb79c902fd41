/*
 * Serializable value holding one image's normal and small URLs plus its pixel height and width,
 * all set together by the constructor and changeable later through setters.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class QuestionImageBean implements Serializable {

    private String url_normal;
    private String url_small;
    private int height;
    private int width;

    /**
     * Arguments run width, height, small URL, normal URL, the reverse of field order; new
     * QuestionImageBean(640, 480, s, n) stores width 640 and height 480, and swapping the two ints
     * silently swaps the dimensions. With no no-argument constructor, every instance needs all
     * four values up front.
     */
    public QuestionImageBean(int width, int height, String url_small, String url_normal) {
        this.width = width;
        this.height = height;
        this.url_small = url_small;
        this.url_normal = url_normal;
    }

    public String getUrl_normal() {
        return url_normal;
    }

    public void setUrl_normal(String url_normal) {
        this.url_normal = url_normal;
    }

    public String getUrl_small() {
        return url_small;
    }

    public void setUrl_small(String url_small) {
        this.url_small = url_small;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "QuestionImageBean{" +
                "url_normal='" + url_normal + '\'' +
                ", url_small='" + url_small + '\'' +
                ", height=" + height +
                ", width=" + width +
                '}';
    }
}
