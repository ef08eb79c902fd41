package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.VideoCommentBean;

import java.util.List;

/**
 * A page of a video's comments under data; data is null when the key is absent.
 */
public class VideoCommentListResp extends BaseResp {
	/**
	 * Comments of this page, kept in the order the server sent them.
	 */
	private List<VideoCommentBean> data;

	public List<VideoCommentBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "VideoCommentListResp{" +
				"data=" + data +
				'}';
	}
}
