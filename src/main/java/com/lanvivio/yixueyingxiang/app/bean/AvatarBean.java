/*
 * Holds an avatar URL plus its width and height as a mutable Serializable bean. Width and height
 * stay 0 until set.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

public class AvatarBean implements Serializable{
    private int avatar_height;
    private int avatar_width;
    private String avatar_url;

    /**
     * This is the only constructor, so every instance starts with a URL, which may be null.
     */
    public AvatarBean(String url) {
        avatar_url = url;
    }

    public int getAvatar_height() {
        return avatar_height;
    }

    public void setAvatar_height(int avatar_height) {
        this.avatar_height = avatar_height;
    }

    public int getAvatar_width() {
        return avatar_width;
    }

    public void setAvatar_width(int avatar_width) {
        this.avatar_width = avatar_width;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Overwrites all three fields in place, so code holding this instance sees the new values.
     * Passing null throws NullPointerException.
     */
    public void copy(AvatarBean avatarBean) {
        avatar_url = avatarBean.getAvatar_url();
        avatar_width = avatarBean.getAvatar_width();
        avatar_height = avatarBean.getAvatar_height();
    }

    @Override
    public String toString() {
        return "AvatarBean{" +
                "avatar_height=" + avatar_height +
                ", avatar_width=" + avatar_width +
                ", avatar_url='" + avatar_url + '\'' +
                '}';
    }
}
