/*
 * Response bean for a sign action, holding a check-in record, an award and a message string, each
 * with its own getter and setter.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.AwardBean;
import com.lanvivio.yixueyingxiang.app.bean.CheckInBean;

public class SignResp extends BaseResp {
	/**
	 * Same CheckInBean type as CheckInResp uses, so both responses describe a check-in in the same
	 * shape.
	 */
	private CheckInBean checkin;
	private AwardBean award;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CheckInBean getCheckin() {
		return checkin;
	}

	public void setCheckin(CheckInBean checkin) {
		this.checkin = checkin;
	}

	public AwardBean getAward() {
		return award;
	}

	public void setAward(AwardBean award) {
		this.award = award;
	}

	@Override
	public String toString() {
		return "SignResp{" +
				"checkin=" + checkin +
				", award=" + award +
				'}';
	}
}
