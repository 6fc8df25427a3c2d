/*
 * Serializable mood post: id, author, creation time, title, a titleurl value, the reply count as
 * text and the list of replies. replyCount and replies are set separately, so the count need not
 * match the list size. MoodAdatper passes each Mood to MoodDetailAdapter for display.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;
import java.util.List;

public class Mood implements Serializable {
	private String id;
	private String author;
	private String createTime;
	private String title;
	private String titleurl;
	private String replyCount;
	private List<Reply> replies;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleurl() {
		return titleurl;
	}

	public void setTitleurl(String titleurl) {
		this.titleurl = titleurl;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

}
