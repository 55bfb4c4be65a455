/*
 * Five-string row of a statistics report; car, organization, time and amount are kept as display
 * text, not parsed values.
 */
package com.dorratro.tianxingjian.views.model;

/**
 * 统计报表的一行, 由报表界面手工填充
 */
public class StatisticsInfo {
	private String carNum;
	private String orgName;
	private String time;
	/**
	 * Stored as text, so any sorting or summing must parse it first.
	 */
	private String costAmount;
	/** 位置, 只有加油量和异常油量报表有; 没有时为null */
	private String position;

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
