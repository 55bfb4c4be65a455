/*
 * Serializable id-and-name pair for a service office, so it can be put whole into an Intent or
 * Bundle.
 */
package com.dorratro.tianxingjian.views.model;

import java.io.Serializable;

/**
 * 服务处
 */
public class ServiceOffice implements Serializable {
	private String id;
	private String name;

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
}
