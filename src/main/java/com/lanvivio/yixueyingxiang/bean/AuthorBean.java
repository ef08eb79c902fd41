/*
 * Serializable holder for the author shown with an image: name, hospital, department, job title,
 * avatar URL and size, and a certification status code. It has plain getters, setters and a
 * toString for logging.
 */
package com.lanvivio.yixueyingxiang.bean;

import java.io.Serializable;

/**
 * 图片作者
 */
public class AuthorBean implements Serializable {

	/**
	 * Avatar size as plain ints; both read 0 if never set.
	 */
	private int avatar_height;
	private int avatar_width;
	private String hospital;
	private String real_name;
	/**
	 * Kept as a raw int code exactly as set; no meaning is applied here.
	 */
	private int cert_status;
	private String avatar_url;
	private String department;
	private String job_title;
	
	public int getAvatar_height() {
		return avatar_height;
	}
	public void setAvatar_height(int avatar_height) {
		this.avatar_height = avatar_height;
	}
	public int getAvatar_width() {
		return avatar_width;
	}
	public void setAvatar_width(int avatar_width) {
		this.avatar_width = avatar_width;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public int getCert_status() {
		return cert_status;
	}
	public void setCert_status(int cert_status) {
		this.cert_status = cert_status;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getJob_title() {
		return job_title;
	}
	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}
	/**
	 * String fields appear in single quotes, and an unset one prints as 'null', e.g.
	 * hospital='null'.
	 */
	@Override
	public String toString() {
		return "AuthorBean{" +
				"avatar_height=" + avatar_height +
				", avatar_width=" + avatar_width +
				", hospital='" + hospital + '\'' +
				", real_name='" + real_name + '\'' +
				", cert_status=" + cert_status +
				", avatar_url='" + avatar_url + '\'' +
				", department='" + department + '\'' +
				", job_title='" + job_title + '\'' +
				'}';
	}
}
