/*
 * Response bean pairing an int total with a single VideoCommentBean in data; getters and setters
 * pass values through, and toString prints both.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.VideoCommentBean;

public class VideoCommentResp extends BaseResp {
	/**
	 * An unset total reads 0, which cannot be told apart from a real count of zero.
	 */
	private int total;
	private VideoCommentBean data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public VideoCommentBean getData() {
		return data;
	}

	public void setData(VideoCommentBean data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "VideoCommentResp{" +
				"total=" + total +
				", data=" + data +
				'}';
	}
}
