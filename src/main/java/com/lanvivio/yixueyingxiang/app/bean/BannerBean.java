package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * One banner of the home feed: the picture and the page a tap opens.
 */
public class BannerBean implements Serializable {
    /**
     * Neither field has a setter, and either may be null; nothing here checks them.
     */
    private String img_url;
    private String url;

    public String getImg_url() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "img_url='" + img_url + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
