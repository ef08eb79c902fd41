package com.lanvivio.yixueyingxiang.app.bean.response;

/**
 * Result of sending a comment or a reply, with the new comment's id.
 */
public class SendCommentResp extends BaseResp {
	/**
	 * Server id of the comment or reply just created.
	 */
	private int comment_id;

	public int getComment_id() {
		return comment_id;
	}

	@Override
	public String toString() {
		return "SendCommentResp{" +
				"comment_id=" + comment_id +
				'}';
	}
}
