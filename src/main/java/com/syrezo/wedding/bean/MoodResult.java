/*
 * ActionResult that also carries a read-only id returned alongside the code and message.
 */
package com.syrezo.wedding.bean;

public class MoodResult extends ActionResult {
	private String id;

	public String getId() {
		return id;
	}

}
