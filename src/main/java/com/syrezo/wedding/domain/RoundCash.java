package com.syrezo.wedding.domain;

import java.io.Serializable;

public class RoundCash implements Serializable {
	private String id;// 场次编号
	private String roundName;// 场次名
	private String total;// 礼金合计

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoundName() {
		return roundName;
	}

	public void setRoundName(String roundName) {
		this.roundName = roundName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}
