/*
 * Serializable record of one blessing: its text, the sender's user name, the target, the
 * relationship, the time and a head-portrait value, all held as strings. Each field has a plain
 * getter and setter. Being Serializable, it can be put into an Intent or a Bundle as a
 * serializable extra.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class Blessing implements Serializable {
	private String content;
	private String userName;
	private String target;
	private String relationship;
	private String blessingTime;
	private String headPortrait;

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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getBlessingTime() {
		return blessingTime;
	}

	public void setBlessingTime(String blessingTime) {
		this.blessingTime = blessingTime;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

}
