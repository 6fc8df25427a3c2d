/*
 * One friend entry. FriendAdatper reads its login name and photo URL. gender is an Integer and may
 * be null, while type is a plain int defaulting to 0.
 */
package com.syrezo.wedding.bean;

public class Friend {
	private String id;
	private String loginName;
	private int type;
	private String photoUrl;
	private Integer gender;

	public String getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public int getType() {
		return type;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public Integer getGender() {
		return gender;
	}

}
