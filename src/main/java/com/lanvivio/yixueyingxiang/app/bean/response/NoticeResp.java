/*
 * Carries one page of the user's notices in data; getData hands out that same list, and data stays
 * null if never set.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.NoticeBean;

import java.util.List;

/**
 * A page of the user's notices.
 */
public class NoticeResp extends BaseResp {
	private List<NoticeBean> data;

	public List<NoticeBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "NoticeResp{" +
				"data=" + data +
				'}';
	}
}
