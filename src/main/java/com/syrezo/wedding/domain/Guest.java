/*
 * Describes one guest: who added them, name, personCount, whose side they belong to, guest type,
 * cash gift, round and a note, all as strings. Being Serializable, a Guest can travel in an Intent
 * extra or a Bundle.
 */
package com.syrezo.wedding.domain;

import java.io.Serializable;

public class Guest implements Serializable {
	private String id;// 编号
	private String userId;// 加入的会员
	private String userName;// 来宾姓名
	private String personCount;// 代表人数
	/**
	 * The codes "0", "1" and "2" map through StringUtil.number2From to the woman, man and both
	 * strings.
	 */
	private String relationship;// 谁的来宾 0女方 1男方 2双方
	private String guestType;// 来宾类型
	private String cash;// 礼金
	private String roundId;// 场次编号
	private String roundName;// 场次
	private String demo;// 备注
	private String rounds;// 场次

	public Guest() {

	}

	/**
	 * Leaves id, userId, roundId and rounds null, because the constructor takes none of them; they
	 * are set later through their setters.
	 */
	public Guest(String userName, String personCount, String relationship, String guestType, String cash, String roundName, String demo) {
		super();
		this.userName = userName;
		this.personCount = personCount;
		this.relationship = relationship;
		this.guestType = guestType;
		this.cash = cash;
		this.roundName = roundName;
		this.demo = demo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPersonCount() {
		return personCount;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getGuestType() {
		return guestType;
	}

	public String getCash() {
		return cash;
	}

	public String getRoundId() {
		return roundId;
	}

	public void setRoundId(String roundId) {
		this.roundId = roundId;
	}

	public String getRoundName() {
		return roundName;
	}

	public String getDemo() {
		return demo;
	}

	public String getRounds() {
		return rounds;
	}

	public void setRounds(String rounds) {
		this.rounds = rounds;
	}

}
