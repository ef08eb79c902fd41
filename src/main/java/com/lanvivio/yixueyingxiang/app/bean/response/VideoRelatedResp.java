package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.VideoBean;

/**
 * The full detail of one video under video, its related videos included.
 */
public class VideoRelatedResp extends BaseResp {
	/**
	 * Whole video detail; the related videos are read from inside it, not from here.
	 */
	private VideoBean video;

	public VideoBean getVideo() {
		return video;
	}

	@Override
	public String toString() {
		return "VideoRelatedResp{" +
				"video=" + video +
				'}';
	}
}
