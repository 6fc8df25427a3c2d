/*
 * Mutable holder for one feedback message: sender name, phone and content, all strings whose
 * setters store whatever they are given, null included, without checks.
 */
package com.syrezo.wedding.domain;

public class Feedback {
	private String userName;// 公司名称
	private String userPhone;// 联系电话
	private String feedbackContent;// 反馈内容

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

}
