package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * One user notice (comment, reply, @, invitation): who sent it, its text and time, and the post it
 * refers to (image, null when there is none).
 */
public class NoticeContentBean implements Serializable {
    private AuthorBean author;
    private String content;
    /**
     * Time as the server sent it, a string not parsed here.
     */
    private String create_time;
    /**
     * Null for notices about no post, so check it before use.
     */
    private NewPostsBean image;

    public AuthorBean getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public NewPostsBean getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "NoticeContentBean{" +
                "author=" + author +
                ", content='" + content + '\'' +
                ", create_time='" + create_time + '\'' +
                ", image=" + image +
                '}';
    }
}
