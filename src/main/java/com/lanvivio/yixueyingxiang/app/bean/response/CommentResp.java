/*
 * Holds a comment-list response: an image record, the list of comments for it and a page size. It
 * is Serializable so the whole response can be passed between Android components.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.CommentBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;

import java.io.Serializable;
import java.util.List;

public class CommentResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private MessageBean image;
    List<CommentBean> data;
    /**
     * No method here sets page_size, so it stays 0 unless something fills it by reflection, as
     * Gson does when mapping a JSON field of the same name.
     */
    private int page_size;

    public MessageBean getImage() {
        return image;
    }

    public void setImage(MessageBean image) {
        this.image = image;
    }

    public List<CommentBean> getData() {
        return data;
    }

    public void setData(List<CommentBean> data) {
        this.data = data;
    }

    public int getPage_size() {
        return page_size;
    }

    @Override
    public String toString() {
        return "CommentResp [image=" + image + ", data=" + data + ", page_size=" + page_size + "]";
    }

}
