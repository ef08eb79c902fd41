/*
 * Response bean for a page of challenges: a main list in data, a second list in topic_challenges,
 * and the page size. Each setter stores the given list or number directly and each getter returns
 * it unchanged.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.ChallengeBean;

import java.util.List;

public class ChallengeListResp extends BaseResp {
	private List<ChallengeBean> data;
	private List<ChallengeBean> topic_challenges;
	/**
	 * Plain int, so it reads 0 until setPage_size is called.
	 */
	private int page_size;


	public List<ChallengeBean> getTopic_challenges() {
		return topic_challenges;
	}

	public void setTopic_challenges(List<ChallengeBean> topic_challenges) {
		this.topic_challenges = topic_challenges;
	}

	public List<ChallengeBean> getData() {
		return data;
	}
	public void setData(List<ChallengeBean> data) {
		this.data = data;
	}
	public int getPage_size() {
		return page_size;
	}
	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}
	@Override
	public String toString() {
		return "ChallengeListResp{" +
				"data=" + data +
				", page_size=" + page_size +
				'}';
	}
}
