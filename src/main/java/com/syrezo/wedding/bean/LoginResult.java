/*
 * Login reply with a code and its text, plus a read-only token and Member. Both this class and
 * Member are Serializable, so the whole reply can go into an Intent extra.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {
	private int code;
	private String retText;
	private String token;
	private Member member;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getRetText() {
		return retText;
	}

	public void setRetText(String retText) {
		this.retText = retText;
	}

	public String getToken() {
		return token;
	}

	public Member getMember() {
		return member;
	}

}
