/*
 * Holds a round's id and name; id has no setter, so only reflection fills it.
 */
package com.syrezo.wedding.domain;

public class Round {
	private String id;// 编号
	private String roundName;// 场次名

	public String getId() {
		return id;
	}

	public String getRoundName() {
		return roundName;
	}

	public void setRoundName(String roundName) {
		this.roundName = roundName;
	}

}
