/*
 * Plain holder for a photo category's name, count and image URL, filled either through the
 * three-argument constructor or through the setters after the empty constructor.
 */
package com.syrezo.wedding.domain;

public class PhotoCategory {
	private String photoName;
	/**
	 * The count is text, and nothing here checks that it is numeric.
	 */
	private String photoCount;
	private String photoUrl;

	public PhotoCategory() {

	}

	public PhotoCategory(String photoName, String photoCount, String photoUrl) {
		super();
		this.photoName = photoName;
		this.photoCount = photoCount;
		this.photoUrl = photoUrl;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

}
