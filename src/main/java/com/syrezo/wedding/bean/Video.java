/*
 * Holds a video's id, title, text, picture URL, video URL and its replies. Only replies has a
 * setter, so the other fields can be filled only by reflection, as JSONHelper.toObject does.
 */
package com.syrezo.wedding.bean;

import java.util.List;

public class Video {
	private String id;
	private String title;
	private String content;
	private String picUrl;
	private String videoUrl;
	private List<Reply> replies;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

}
