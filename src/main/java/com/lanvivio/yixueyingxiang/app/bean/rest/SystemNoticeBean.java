/*
 * Read-only system notice holding four strings: title, text, creation time and the linked URL.
 * create_time is a plain string that nothing here parses as a date, and toString prints all four
 * quoted.
 */
package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * A system notice: title, text, time and the page it links to.
 */
public class SystemNoticeBean implements Serializable {
    private String title;
    private String content;
    private String create_time;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SystemNoticeBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", create_time='" + create_time + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
