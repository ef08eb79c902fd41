package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * A new captcha key, sent back with the request for a verification code.
 */
public class CaptchaRefreshResp extends BaseResp {
	private String key;

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		// Prints only key; the inherited result, status and reason are left out.
		return "CaptchaRefreshResp{" +
				"key='" + key + '\'' +
				'}';
	}
}
