/*
 * One message with its send time and content, both read-only text.
 */
package com.syrezo.wedding.bean;

public class Msg {
	private String sendTime;
	private String content;

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}

}
