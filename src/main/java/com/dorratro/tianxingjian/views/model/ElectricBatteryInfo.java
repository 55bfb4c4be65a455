/*
 * Holder for one electrical diagnosis entry: the check, the failure text and the repair method,
 * each a string with a plain getter and setter.
 */
package com.dorratro.tianxingjian.views.model;

/**
 * 电气诊断的一条故障
 */
public class ElectricBatteryInfo {
	/** 维修检测 */
	private String description;
	/** 故障信息 */
	private String reason;
	/** 维修方法 */
	private String resolve;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResolve() {
		return resolve;
	}

	public void setResolve(String resolve) {
		this.resolve = resolve;
	}
}
