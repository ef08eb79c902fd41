/*
 * Response bean for video lists: a total count, a list of videos, and a separate list of topic
 * videos, each with its own getter and setter.
 */
package com.lanvivio.yixueyingxiang.app.bean.response;

import com.lanvivio.yixueyingxiang.app.bean.VideoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Declares Serializable directly and pins serialVersionUID, so the serialized form stays
 * compatible while the fields stay the same.
 */
public class VideosResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = 1L;

	private int total;
	private List<VideoBean> videos;
	private List<VideoBean> topic_videos;

	public List<VideoBean> getTopic_videos() {
		return topic_videos;
	}

	public void setTopic_videos(List<VideoBean> topic_videos) {
		this.topic_videos = topic_videos;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setVideos(List<VideoBean> videos) {
		this.videos = videos;
	}

	public int getTotal() {
		return total;
	}

	public List<VideoBean> getVideos() {
		return videos;
	}
}
