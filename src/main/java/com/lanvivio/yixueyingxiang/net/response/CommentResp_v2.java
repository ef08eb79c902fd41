/*
 * Same shape as CommentResp, but its items are CommentBean_v2 and its beans come from another
 * package. It has no page size field, so this response cannot report paging.
 */
package com.lanvivio.yixueyingxiang.net.response;

import com.lanvivio.yixueyingxiang.bean.CommentBean_v2;
import com.lanvivio.yixueyingxiang.bean.MessageBean;

import java.io.Serializable;
import java.util.List;

public class CommentResp_v2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private MessageBean image;
    List<CommentBean_v2> data;

    public MessageBean getImage() {
        return image;
    }

    public void setImage(MessageBean image) {
        this.image = image;
    }

    public List<CommentBean_v2> getData() {
        return data;
    }

    public void setData(List<CommentBean_v2> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommentResp_v2 [image=" + image + ", data=" + data + "]";
    }

}
