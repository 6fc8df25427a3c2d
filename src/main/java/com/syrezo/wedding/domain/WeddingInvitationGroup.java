/*
 * Holds one invitation group's title and the URL of its title image, set through the two-argument
 * constructor or through the setters after the empty one.
 */
package com.syrezo.wedding.domain;

public class WeddingInvitationGroup {
	private String groupTitle;
	private String titleImgUrl;

	public WeddingInvitationGroup() {

	}

	public WeddingInvitationGroup(String groupTitle, String titleImgUrl) {
		super();
		this.groupTitle = groupTitle;
		this.titleImgUrl = titleImgUrl;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getTitleImgUrl() {
		return titleImgUrl;
	}

	public void setTitleImgUrl(String titleImgUrl) {
		this.titleImgUrl = titleImgUrl;
	}

}
