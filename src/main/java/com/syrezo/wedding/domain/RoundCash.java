/*
 * Read-only round total; it is Serializable so BookeepingService can pass it as the "roundCash"
 * Intent extra.
 */
package com.syrezo.wedding.domain;

import java.io.Serializable;

public class RoundCash implements Serializable {
	private String id;// 场次编号
	private String roundName;// 场次名
	private String total;// 礼金合计

	public String getId() {
		return id;
	}

	public String getRoundName() {
		return roundName;
	}

	public String getTotal() {
		return total;
	}

}
