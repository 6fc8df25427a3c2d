/*
 * Groups guests under one type with a person count. Setting the guest list does not update
 * personCount, so callers must keep the two in step themselves.
 */
package com.syrezo.wedding.domain;

import java.io.Serializable;
import java.util.List;

public class GuestType implements Serializable {
	private String type;// 来宾类型
	private String personCount;// 人数
	private List<Guest> guests;// 来宾List

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	public List<Guest> getGuests() {
		return guests;
	}

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}

}
