/*
 * Wraps one user's profile in data; getData returns that same object, and null when nothing filled
 * the field.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;

/**
 * A user's profile.
 */
public class UserInfoResp extends BaseResp {
	private UserInfoBean data;

	public UserInfoBean getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UserInfoResp{" +
				"data=" + data +
				'}';
	}
}
