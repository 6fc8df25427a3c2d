/*
 * One album entry with id, name, photo count and cover URL. PhotoIndexAdatper shows the last
 * three, and the count is kept as text.
 */
package com.syrezo.wedding.bean;

public class Albums {
	private String id;
	private String photoName;
	private String photoCount;
	private String photoUrl;

	public String getId() {
		return id;
	}

	public String getPhotoName() {
		return photoName;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

}
