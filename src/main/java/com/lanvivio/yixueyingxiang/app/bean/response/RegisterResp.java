package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Result of a login or registration: the account's id, nickname and e-mail.
 */
public class RegisterResp extends BaseResp {
	private int id;
	private String nickname;
	private String email;

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Includes the e-mail, so anything that logs this object writes the address out.
	 */
	@Override
	public String toString() {
		return "RegisterResp{" +
				"id=" + id +
				", nickname='" + nickname + '\'' +
				", email='" + email + '\'' +
				'}';
	}
}
