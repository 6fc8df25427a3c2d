/*
 * Serializable user profile. PhotoCategoryActivity receives it as the member extra and sends its
 * id with album requests. gender and age are Integer and can be null, unlike type, which defaults
 * to 0. Every field has a setter, so a profile can be built or changed locally.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class Member implements Serializable {
	private String id;
	private String loginName;
	private int type;
	private String photoUrl;
	private String mobile;
	private Integer gender;
	private String trueName;
	private Integer age;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

}
