/*
 * Seating summary of round tables: text counts for arranged guests, total capacity, tables and
 * unarranged guests, next to the table list and the list of guests not yet seated. The counts are
 * stored independently of the lists, so nothing here keeps tableCount equal to tables.size() or
 * notArrangedCount equal to guests.size(); whoever fills the object decides whether they agree.
 */
package com.syrezo.wedding.domain;

import java.util.List;

public class RoundTable {
	private String arrangedCount;// 安排数
	private String totalCapacity;// 总容量
	private String tableCount;// 圆桌数
	private String notArrangedCount;// 未安排数
	private List<Table> tables;// 圆桌List
	private List<Guest> guests;// 未安排人

	public String getArrangedCount() {
		return arrangedCount;
	}

	public void setArrangedCount(String arrangedCount) {
		this.arrangedCount = arrangedCount;
	}

	public String getTotalCapacity() {
		return totalCapacity;
	}

	public void setTotalCapacity(String totalCapacity) {
		this.totalCapacity = totalCapacity;
	}

	public String getTableCount() {
		return tableCount;
	}

	public void setTableCount(String tableCount) {
		this.tableCount = tableCount;
	}

	public String getNotArrangedCount() {
		return notArrangedCount;
	}

	public void setNotArrangedCount(String notArrangedCount) {
		this.notArrangedCount = notArrangedCount;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public List<Guest> getGuests() {
		return guests;
	}

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}

}
