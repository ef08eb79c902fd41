package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.BannerBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;

import java.util.List;

/**
 * A page of posts, and for the home feed its banners; banner is null when the key is absent.
 */
public class HomeResp extends BaseResp {
	private List<BannerBean> banner;
	/**
	 * Posts of this page; callers treat a null or empty list alike, as no posts.
	 */
	private List<MessageBean> data;

	public List<BannerBean> getBanner() {
		return banner;
	}

	public List<MessageBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "HomeResp{" +
				"banner=" + banner +
				", data=" + data +
				'}';
	}
}
