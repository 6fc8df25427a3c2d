/*
 * One photo's name and URL, shown in PhotoCategoryActivity's grid.
 */
package com.syrezo.wedding.bean;

public class Album {
	private String photoName;
	private String photoUrl;

	public String getPhotoName() {
		return photoName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

}
