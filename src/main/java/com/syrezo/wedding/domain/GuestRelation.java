/*
 * Serializable record of one guest relation: a relation label, a person count held as text, and
 * the GuestType entries grouped under it.
 */
package com.syrezo.wedding.domain;

import java.io.Serializable;
import java.util.List;

public class GuestRelation implements Serializable {

	String relation;
	/**
	 * Kept as a String, so no numeric check is done here.
	 */
	String personCount;
	List<GuestType> types;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	public List<GuestType> getTypes() {
		return types;
	}

	public void setTypes(List<GuestType> types) {
		this.types = types;
	}

}
