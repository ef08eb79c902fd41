/*
 * Response bean for user search results: a page of InvitedBean entries in data and the page size.
 * Getters and setters pass values through, and toString prints both in bracket form.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;

import java.util.List;

public class SearchUserResp extends BaseResp {
	private static final long serialVersionUID = 1L;
	private List<InvitedBean> data;
	private int page_size;//分页的大小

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
