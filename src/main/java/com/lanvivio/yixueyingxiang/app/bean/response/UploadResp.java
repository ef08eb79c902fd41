package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Result of publishing a post, with the new post's id.
 */
public class UploadResp extends BaseResp {
	/**
	 * The new post's id, sent as a string, not a number.
	 */
	private String image_id;

	public String getImage_id() {
		return image_id;
	}

	@Override
	public String toString() {
		return "UploadResp{" +
				"image_id='" + image_id + '\'' +
				'}';
	}
}
