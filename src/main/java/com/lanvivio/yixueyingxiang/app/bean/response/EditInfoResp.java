/*
 * Response bean holding a single registration-status flag, with its getter, setter and toString.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

public class EditInfoResp extends BaseResp{
	/**
	 * Boxed Boolean, so it can be null when unset, and unboxing a null in a condition throws
	 * NullPointerException.
	 */
	private Boolean is_complete;//用来判断注册登录的状态 true 注册完成，可以直接登录， false 注册完成，但是信息不完整，需要用户完善基本信息

	public Boolean getIs_complete() {
		return is_complete;
	}

	public void setIs_complete(Boolean is_complete) {
		this.is_complete = is_complete;
	}

	@Override
	public String toString() {
		return "EditInfoResp{" +
				"is_complete=" + is_complete +
				'}';
	}
}
