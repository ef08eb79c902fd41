/*
 * Adds four read-only challenge fields to the result, status and reason inherited from BaseResp;
 * each is null when the payload omits it, and create_time stays a raw string.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.AuthorBean;

/**
 * Description of a challenge: title, text, author and creation time.
 */
public class ChallengeDetailsResp extends BaseResp {
	private String title;
	private String description;
	private AuthorBean author;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public AuthorBean getAuthor() {
		return author;
	}

	public String getCreate_time() {
		return create_time;
	}

	@Override
	public String toString() {
		// Prints only this class's four fields; the inherited result, status and reason are left
		// out.
		return "ChallengeDetailsResp{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				", author=" + author +
				", create_time='" + create_time + '\'' +
				'}';
	}
}
