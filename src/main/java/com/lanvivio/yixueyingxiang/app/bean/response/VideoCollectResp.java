package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Result of (un)collecting a video or a challenge, with its new collect count.
 */
public class VideoCollectResp extends BaseResp {
	/**
	 * Collect count after this change; named count here, total in CollectResp.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return "VideoCollectResp{" +
				"count=" + count +
				'}';
	}
}
