/*
 * Response bean for an operation on a comment, holding down and up counts, action and vote codes,
 * and the comment text. All members are plain getters and setters, and toString prints all five
 * fields.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

public class CommentOperateResp extends BaseResp {
	private int down_count;
	private int up_count;
	/**
	 * Action and vote are plain int codes whose meanings are not defined in this class; both read
	 * 0 when never set.
	 */
	private int action;
	private int vote;
	private String comment;

	public int getDown_count() {
		return down_count;
	}
	public void setDown_count(int down_count) {
		this.down_count = down_count;
	}
	public int getUp_count() {
		return up_count;
	}
	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public int getVote() {
		return vote;
	}
	public void setVote(int vote) {
		this.vote = vote;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		return "CommentOperateResp{" +
				"down_count=" + down_count +
				", up_count=" + up_count +
				", action=" + action +
				", vote=" + vote +
				", comment='" + comment + '\'' +
				'}';
	}
}
