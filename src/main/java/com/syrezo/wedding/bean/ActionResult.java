/*
 * Server reply to an action: a numeric code, a message and an action name. RegisterActivity treats
 * code 0 as success and shows msg either way.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class ActionResult implements Serializable {
	private int code;
	private String msg;
	private String action;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAction() {
		return action;
	}

}
