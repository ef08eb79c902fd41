package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Result of (un)collecting a post, with the post's new collect count.
 */
public class CollectResp extends BaseResp {
	/**
	 * Collect count of the post after this collect or uncollect.
	 */
	private int total;

	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		return "CollectResp{" +
				"total=" + total +
				'}';
	}
}
