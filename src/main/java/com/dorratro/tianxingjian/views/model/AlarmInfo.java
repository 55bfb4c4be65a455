/*
 * Plain holder for one alarm row: either an alarm type, identified by id and name, or one alarm
 * event filled in through setters. Every value, coordinates, speed and duration included, is kept
 * as a string for callers to parse.
 */
package com.dorratro.tianxingjian.views.model;

/**
 * 报警: 报警类型(推送设置)或一条报警事件(报警明细)
 */
public class AlarmInfo {
	/**
	 * alarmId and alarmName have getters but no setters; only the two-argument constructor sets
	 * them, and they stay null with the no-argument one.
	 */
	private String alarmId;
	private String alarmName;
	/** 位置 */
	private String postion;
	private String car_no;
	/** 组织名 */
	private String name;
	private String begin_date;
	/** 持续时长(秒) */
	private String total;
	private String speed;
	/** 围栏或线路 */
	private String areaid;
	/**
	 * Coordinates are strings here, unlike CarInfo's doubles.
	 */
	private String lng;
	private String lat;

	/**
	 * Leaves every field null; event fields are then set one by one.
	 */
	public AlarmInfo() {
	}

	public AlarmInfo(String alarmId, String alarmName) {
		this.alarmId = alarmId;
		this.alarmName = alarmName;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
