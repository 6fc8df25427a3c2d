/*
 * Holds an id and a name, both read-only, with no constructor that sets them.
 */
package com.syrezo.wedding.bean;

public class Cata {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
