/*
 * Response bean for a score result: rank percentage, absolute rank, accuracy percentage, an
 * AuthorBean held as avatar, and a name. Each setter stores its value and each getter returns it,
 * and toString prints all five fields.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.AuthorBean;

public class ScoreResp extends BaseResp {

	/**
	 * The percentage fields are whole-number ints, so a fractional value such as 85.5 cannot be
	 * held exactly.
	 */
	private int rank_pct;// the rank percentage
	private int rank_abs;// the absolute rank position
	private int accuracy_rate;// the accuracy rate by percentage
	/**
	 * Typed as AuthorBean despite the name avatar, so getAvatar hands back the whole AuthorBean
	 * object, not a String.
	 */
	private AuthorBean avatar;
	private String name;

	public int getRank_pct() {
		return rank_pct;
	}

	public void setRank_pct(int rank_pct) {
		this.rank_pct = rank_pct;
	}

	public int getRank_abs() {
		return rank_abs;
	}

	public void setRank_abs(int rank_abs) {
		this.rank_abs = rank_abs;
	}

	public int getAccuracy_rate() {
		return accuracy_rate;
	}

	public void setAccuracy_rate(int accuracy_rate) {
		this.accuracy_rate = accuracy_rate;
	}

	public AuthorBean getAvatar() {
		return avatar;
	}

	public void setAvatar(AuthorBean avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ScoreResp{" +
				"rank_pct=" + rank_pct +
				", rank_abs=" + rank_abs +
				", accuracy_rate=" + accuracy_rate +
				", avatar=" + avatar +
				", name='" + name + '\'' +
				'}';
	}
}
