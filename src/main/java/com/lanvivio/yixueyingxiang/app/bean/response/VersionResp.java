package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * The newest app version: its version code, release notes, download URL and the MD5 of the APK.
 */
public class VersionResp extends BaseResp {
	/**
	 * Version code of the newest release, an int to compare with the installed version code.
	 */
	private int version;
	private String detail;
	private String apk_url;
	/**
	 * MD5 of the APK at apk_url, for checking the downloaded file.
	 */
	private String md5sum;

	public int getVersion() {
		return version;
	}

	public String getDetail() {
		return detail;
	}

	public String getApk_url() {
		return apk_url;
	}

	public String getMd5sum() {
		return md5sum;
	}

	@Override
	public String toString() {
		return "VersionResp{" +
				"version=" + version +
				", detail='" + detail + '\'' +
				", apk_url='" + apk_url + '\'' +
				", md5sum='" + md5sum + '\'' +
				'}';
	}
}
