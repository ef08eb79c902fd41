/*
 * Read-only view of the post a notice points to: its serial, author, Chinese intro, thumbnail,
 * image set and display type. The getters hand back the stored objects themselves, so changing a
 * returned list changes this bean.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import com.lanvivio.yixueyingxiang.app.bean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The post a notice refers to. display_type "1" marks a series; img_url_set holds the images of a
 * multi-image post.
 */
public class NewPostsBean implements Serializable {
    private String serial;
    private AuthorBean author;
    private String intro_cn;
    private String img_small_url;
    /**
     * Declared as ArrayList, a Serializable type, so the bean stays serializable; it is null when
     * no image set was filled in.
     */
    private ArrayList<ImageBean> img_url_set;
    /**
     * Kept as a string, so the series check compares it with the text "1", not a number.
     */
    private String display_type;

    public String getSerial() {
        return serial;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public String getIntro_cn() {
        return intro_cn;
    }

    public String getImg_small_url() {
        return img_small_url;
    }

    public ArrayList<ImageBean> getImg_url_set() {
        return img_url_set;
    }

    public String getDisplay_type() {
        return display_type;
    }

    @Override
    public String toString() {
        return "NewPostsBean{" +
                "serial='" + serial + '\'' +
                ", author=" + author +
                ", intro_cn='" + intro_cn + '\'' +
                ", img_small_url='" + img_small_url + '\'' +
                ", img_url_set=" + img_url_set +
                ", display_type='" + display_type + '\'' +
                '}';
    }
}
