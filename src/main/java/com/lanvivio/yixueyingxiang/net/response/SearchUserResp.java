/*
 * A page of users found by a search, held as InvitedBean items, plus a page size.
 */
package com.lanvivio.yixueyingxiang.net.response;

import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;

import java.util.List;

public class SearchUserResp extends BaseResp {

    private static final long serialVersionUID = 1L;

    private List<InvitedBean> data;

    /**
     * Stays 0 when the response has no such field.
     */
    private int page_size;

    public List<InvitedBean> getData() {
        return data;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setData(List<InvitedBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SearchUserResp [data=" + data + ", page_size=" + page_size
                + "]";
    }
}
