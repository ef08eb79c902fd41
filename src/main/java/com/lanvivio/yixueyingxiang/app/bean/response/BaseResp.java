package com.lanvivio.yixueyingxiang.app.bean.response;

import java.io.Serializable;

/**
 * Fields every response may carry: result and status ("success" when the call went through) and
 * reason, the server's message when it did not. Each is null when the response leaves it out.
 */
public class BaseResp implements Serializable {
	/**
	 * Fixed so the serialized form of this class stays stable. Subclasses declare none, so theirs
	 * is derived from their own fields and changes with them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Any of the three is null when the response leaves it out; compare the constant against the
	 * field, as in "success".equals(status).
	 */
	private String result;
	private String status;
	private String reason;

	public String getResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "BaseResp{" +
				"result='" + result + '\'' +
				", status='" + status + '\'' +
				", reason='" + reason + '\'' +
				'}';
	}
}
