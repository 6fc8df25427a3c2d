/*
 * Serializable pair of page text and image URL, read-only once filled.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class Homepage implements Serializable {
	private String content;
	private String imgUrl;

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
