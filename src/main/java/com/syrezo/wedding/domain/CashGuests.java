/*
 * Pairs a group name or code with its cash total, both strings.
 */
package com.syrezo.wedding.domain;

public class CashGuests {
	private String name;// 方别或类型
	private String total;// 礼金合计

	public String getName() {
		return name;
	}

	public String getTotal() {
		return total;
	}

}
