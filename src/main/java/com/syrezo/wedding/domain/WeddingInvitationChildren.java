/*
 * Mutable holder for an invitation's address, hotel, time, coordinates, city, calendar strings,
 * dayOfWeek and procedure. Unlike Wedding, it carries no id or round, and every field has a
 * setter, so code can build one by hand instead of by reflection.
 */
package com.syrezo.wedding.domain;

/**
 * Setters store values as given, null included, and getters return them unchanged; times and dates
 * are neither validated nor formatted.
 */
public class WeddingInvitationChildren {
	private String address;
	private String hotel;
	private String time;
	private String latitude;
	private String longitude;
	private String city;
	private String gregorian;
	private String lunar;
	private String dayOfWeek;
	private String procedure;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGregorian() {
		return gregorian;
	}

	public void setGregorian(String gregorian) {
		this.gregorian = gregorian;
	}

	public String getLunar() {
		return lunar;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

}
