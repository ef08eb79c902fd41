/*
 * Response bean wrapping one PostsBean, stored in a field named image, with a getter, a setter and
 * a toString that prints it.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.rest.PostsBean;

public class PostsDetailResp extends BaseResp {
	private PostsBean image;

	public PostsBean getImage() {
		return image;
	}

	public void setImage(PostsBean image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "PostsDetailResp{" +
				"image=" + image +
				'}';
	}
}
