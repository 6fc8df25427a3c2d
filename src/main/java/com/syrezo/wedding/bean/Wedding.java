/*
 * Read-only record of a wedding round: its id, roundName, joinCount, hotel name, address and city,
 * detail time, coordinates, calendar fields and procedure, all strings. With getters only, its
 * fields can be set only by reflection, which JSONHelper.toObject does by matching JSON keys to
 * field names.
 */
package com.syrezo.wedding.bean;

import java.io.Serializable;

public class Wedding implements Serializable {
	private String id;
	private String roundName;
	private String joinCount;
	private String hotelAddress;
	private String hotelName;
	private String detailTime;
	/**
	 * Coordinates are kept as strings, so callers must parse them before any numeric use.
	 */
	private String latitude;
	private String longitude;
	private String hotelCity;
	private String gregorian;
	private String lunar;
	private String dayOfWeek;
	private String procedure;

	public String getId() {
		return id;
	}

	public String getRoundName() {
		return roundName;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public String getHotelAddress() {
		return hotelAddress;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getDetailTime() {
		return detailTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getHotelCity() {
		return hotelCity;
	}

	public String getGregorian() {
		return gregorian;
	}

	public String getLunar() {
		return lunar;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public String getProcedure() {
		return procedure;
	}

}
