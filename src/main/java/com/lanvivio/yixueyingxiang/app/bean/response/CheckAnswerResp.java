/*
 * Extends BaseResp with the same four challenge fields as ChallengeDetailsResp plus two lists,
 * question_choice and image, so one response carries both the challenge text and its content.
 * Every field is read-only here and null when the payload omits it.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.AuthorBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionChoiceBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;

import java.util.List;

/**
 * A challenge with its questions and images; on review the questions carry the user's choices.
 */
public class CheckAnswerResp extends BaseResp {
	private String title;
	private String description;
	private AuthorBean author;
	private String create_time;
	private List<QuestionChoiceBean> question_choice;
	private List<QuestionImageBean> image;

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

	/**
	 * Returns the list as held, or null when the payload has no questions; each entry pairs a
	 * question with its options.
	 */
	public List<QuestionChoiceBean> getQuestion_choice() {
		return question_choice;
	}

	public List<QuestionImageBean> getImage() {
		return image;
	}

	@Override
	public String toString() {
		return "CheckAnswerResp{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				", author=" + author +
				", create_time='" + create_time + '\'' +
				", question_choice=" + question_choice +
				", image=" + image +
				'}';
	}
}
