/*
 * Invitation data: the names and image URLs of bridegroom and bride, a content URL and a list of
 * Wedding entries, all without setters. getList returns the stored ArrayList itself, so changes to
 * it change the invitation.
 */
package com.syrezo.wedding.bean;

import java.util.ArrayList;

public class Invitation {
	private String bridegroom;
	private String bride;
	private String bridegroomImg;
	private String brideImg;
	private String contentUrl;
	private ArrayList<Wedding> list;

	public String getBridegroom() {
		return bridegroom;
	}

	public String getBride() {
		return bride;
	}

	public String getBridegroomImg() {
		return bridegroomImg;
	}

	public String getBrideImg() {
		return brideImg;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public ArrayList<Wedding> getList() {
		return list;
	}

}
