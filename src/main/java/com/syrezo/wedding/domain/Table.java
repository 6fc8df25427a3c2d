/*
 * Describes one table: name, capacity, count already seated, note and seated guests. The counts
 * are strings, and distributedAmount is stored rather than computed from the guest list.
 */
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

	public String getCapacity() {
		return capacity;
	}

	public String getDistributedAmount() {
		return distributedAmount;
	}

	public String getDemo() {
		return demo;
	}

	public List<Guest> getGuests() {
		return guests;
	}

}
