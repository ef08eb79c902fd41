/*
 * Response bean pairing one check-in record with a list of MissionBean entries; setters store the
 * given references, getters return them, and toString prints both.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.CheckInBean;
import com.lanvivio.yixueyingxiang.app.bean.MissionBean;

import java.util.List;

public class CheckInResp extends BaseResp {
	private CheckInBean checkin;
	/**
	 * Null until setMissions is called, so readers must handle a missing list as well as an empty
	 * one.
	 */
	private List<MissionBean> missions;

	@Override
	public String toString() {
		return "CheckInResp{" +
				"checkin=" + checkin +
				", missions=" + missions +
				'}';
	}

	public CheckInBean getCheckin() {
		return checkin;
	}

	public void setCheckin(CheckInBean checkin) {
		this.checkin = checkin;
	}

	public List<MissionBean> getMissions() {
		return missions;
	}

	public void setMissions(List<MissionBean> missions) {
		this.missions = missions;
	}
}
