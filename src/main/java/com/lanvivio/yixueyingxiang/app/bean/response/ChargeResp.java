/*
 * Response bean wrapping one ChargeInfoBean under the name charge_info, with a getter, a setter
 * and a toString that prints it.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.ChargeInfoBean;

public class ChargeResp extends BaseResp{
	private ChargeInfoBean charge_info;

	public ChargeInfoBean getCharge_info() {
		return charge_info;
	}

	public void setCharge_info(ChargeInfoBean charge_info) {
		this.charge_info = charge_info;
	}

	@Override
	public String toString() {
		return "ChargeResp{" +
				"charge_info=" + charge_info +
				'}';
	}
}
