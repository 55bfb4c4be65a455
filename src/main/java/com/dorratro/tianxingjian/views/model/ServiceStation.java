/*
 * Holder for a service station. The three comma-joined strings have setters only and are read back
 * through the arrays that splite fills, so getContacts, getServiceTels and getMobiles return null
 * until splite is called after the setters.
 */
package com.dorratro.tianxingjian.views.model;

import java.io.Serializable;

/**
 * 服务站。联系人、服务电话和手机由服务器以逗号分隔的字符串(contact, serviceTel, mobile)给出, splite()把它们拆成数组。
 */
public class ServiceStation implements Serializable {
	private String id;
	private String name;
	private String address;
	/**
	 * Coordinates default to 0.0 when never set.
	 */
	private double lat;
	private double lng;
	/** 站长 */
	private String director;
	private String directorMobile;
	private String contact;
	private String serviceTel;
	private String mobile;
	/**
	 * Derived arrays; they do not follow later setContact, setServiceTel or setMobile calls until
	 * splite runs again.
	 */
	private String[] contacts;
	private String[] serviceTels;
	private String[] mobiles;

	/** 由原字符串重新拆分, 可重复调用; 没有时为null */
	public void splite() {
		contacts = split(contact);
		serviceTels = split(serviceTel);
		mobiles = split(mobile);
	}

	/**
	 * Null or empty gives null, not an empty array; otherwise String.split drops trailing empty
	 * items, so "a,b," gives [a, b] while "a,,b" gives [a, "", b], and spaces after commas are
	 * kept.
	 */
	private static String[] split(String s) {
		return s == null || s.length() == 0 ? null : s.split(",");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDirectorMobile() {
		return directorMobile;
	}

	public void setDirectorMobile(String directorMobile) {
		this.directorMobile = directorMobile;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String[] getContacts() {
		return contacts;
	}

	public String[] getServiceTels() {
		return serviceTels;
	}

	public String[] getMobiles() {
		return mobiles;
	}
}
