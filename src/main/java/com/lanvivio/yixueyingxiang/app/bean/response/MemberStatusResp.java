/*
 * Response bean wrapping one MemberStatus object under the name member_status, exposed through a
 * getter and setter and printed by toString.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.MemberStatus;

public class MemberStatusResp extends BaseResp{
	private MemberStatus member_status;

	public MemberStatus getMember_status() {
		return member_status;
	}

	public void setMember_status(MemberStatus member_status) {
		this.member_status = member_status;
	}

	@Override
	public String toString() {
		return "MemberStatusResp{" +
				"member_status=" + member_status +
				'}';
	}
}
