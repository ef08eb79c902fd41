/*
 * Response bean that holds a user's account-binding state: whether a password is set, the bound
 * phone and email, three third-party account entries and a nickname. Callers fill it through the
 * setters and read it through the getters, and toString lists every field for logging.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.EmailBean;
import com.lanvivio.yixueyingxiang.app.bean.PhoneBean;
import com.lanvivio.yixueyingxiang.app.bean.ThirdPartyBean;

public class BindInfoResp extends BaseResp {
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive boolean, so it reads false until set, and its getter is isPassword rather than
	 * getPassword, following the bean naming for booleans.
	 */
	private boolean password;//是否已设置密码
	private PhoneBean phone;//手机
	private EmailBean email;//邮箱
	private ThirdPartyBean xctmr;//小程同门人
	/**
	 * Same ThirdPartyBean type as xctmr and weibo, so each bound third-party account is described
	 * in the same shape.
	 */
	private ThirdPartyBean wechat;
	private ThirdPartyBean weibo;//微博
	private String username;//昵称
	@Override
	public String toString() {
		return "BindInfoResp{" +
				"password=" + password +
				", phone=" + phone +
				", email=" + email +
				", xctmr=" + xctmr +
				", wechat=" + wechat +
				", weibo=" + weibo +
				", username='" + username + '\'' +
				'}';
	}

	public boolean isPassword() {
		return password;
	}
	public void setPassword(boolean password) {
		this.password = password;
	}
	public PhoneBean getPhone() {
		return phone;
	}
	public void setPhone(PhoneBean phone) {
		this.phone = phone;
	}
	public EmailBean getEmail() {
		return email;
	}
	public void setEmail(EmailBean email) {
		this.email = email;
	}
	public ThirdPartyBean getXctmr() {
		return xctmr;
	}
	public void setXctmr(ThirdPartyBean xctmr) {
		this.xctmr = xctmr;
	}

	public ThirdPartyBean getWechat() {
		return wechat;
	}

	public void setWechat(ThirdPartyBean wechat) {
		this.wechat = wechat;
	}

	public ThirdPartyBean getWeibo() {
		return weibo;
	}

	public void setWeibo(ThirdPartyBean weibo) {
		this.weibo = weibo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
