package com.syrezo.wedding.domain;

import java.io.Serializable;
import java.util.List;

public class Table implements Serializable {
	private String tableName;// 桌名
	private String capacity;// 容量
	private String distributedAmount;// 已安排人数
	private String demo;// 备注
	private List<Guest> guests;// 已安排来宾

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getDistributedAmount() {
		return distributedAmount;
	}

	public void setDistributedAmount(String distributedAmount) {
		this.distributedAmount = distributedAmount;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public List<Guest> getGuests() {
		return guests;
	}

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}

}
