/*
 * Serializable holder for one vehicle: identifiers, organization, position text, coordinates and
 * dashboard values, each with a plain getter and setter and no checks. Being Serializable lets it
 * be put whole into an Intent or Bundle.
 */
package com.dorratro.tianxingjian.views.model;

import java.io.Serializable;

/**
 * 车辆
 */
public class CarInfo implements Serializable {
	/**
	 * id, parent_id, name, car_no and terminal_id share their names with Node's fields.
	 */
	private String id;
	private String parent_id;
	private String no___;
	/** 车牌号 */
	private String car_no;
	private String terminal_id;
	private String orgs_id;
	/** 组织名 */
	private String name;
	/** 位置 */
	private String postion;
	/**
	 * state and warn are plain ints with no range check here; their codes depend on whoever sets
	 * them.
	 */
	private int state;
	/**
	 * Default to 0.0 when never set.
	 */
	private double lat;
	private double lng;
	private int warn;
	/** 累计里程(km) */
	private int mileage;
	/** 时速(km/h) */
	private int speed;
	/** 方向(度) */
	private int direction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getNo___() {
		return no___;
	}

	public void setNo___(String no___) {
		this.no___ = no___;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public String getTerminal_id() {
		return terminal_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}

	public String getOrgs_id() {
		return orgs_id;
	}

	public void setOrgs_id(String orgs_id) {
		this.orgs_id = orgs_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getWarn() {
		return warn;
	}

	public void setWarn(int warn) {
		this.warn = warn;
	}

	public int getMileage() {
		return mileage;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
