/*
 * Registration form for the server. RegisterActivity fills every field from its inputs, with
 * gender 0 for female and 1 otherwise. When it comes from that screen, username and password are
 * non-empty and email has passed ValidateUtil.isEmail. True name, mobile and invitation code may
 * be empty strings.
 */
package com.syrezo.wedding.bean;

public class Register {
	private String userName;
	private String password;
	private String email;
	private String trueName;
	private Integer gender;
	private String mobile;
	private String invitationCode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

}
