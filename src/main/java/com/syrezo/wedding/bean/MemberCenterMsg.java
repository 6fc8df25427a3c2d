/*
 * A titled group of Msg entries forming one section of member messages; setMsgs stores the given
 * list itself.
 */
package com.syrezo.wedding.bean;

import java.util.List;

public class MemberCenterMsg {
	private String title;
	private List<Msg> msgs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Msg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<Msg> msgs) {
		this.msgs = msgs;
	}

}
