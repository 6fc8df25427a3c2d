/*
 * Holds one reply as four strings: content, author name, publish time and a title URL, each with a
 * getter and setter. Being Serializable, a Reply can be put in an Intent extra or a Bundle.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class Reply implements Serializable {
	private String content;
	private String userName;
	private String publishTime;
	private String titleurl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTitleurl() {
		return titleurl;
	}

	public void setTitleurl(String titleurl) {
		this.titleurl = titleurl;
	}

}
