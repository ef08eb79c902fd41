package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Upload token and the key under which the file is to be stored.
 */
public class TokenResp extends BaseResp {
	private String token;
	private String key;

	public String getToken() {
		return token;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Prints the upload token in full, so logging this object shows it.
	 */
	@Override
	public String toString() {
		return "TokenResp{" +
				"token='" + token + '\'' +
				", key='" + key + '\'' +
				'}';
	}
}
