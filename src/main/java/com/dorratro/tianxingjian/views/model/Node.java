/*
 * Node of the vehicle tree, standing for an organization or a car. id, parent_id, name, car_no and
 * terminal_id describe the item, while parent, expand, select, level and the child list are filled
 * on the client while the tree is built and shown.
 */
package com.dorratro.tianxingjian.views.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆树的节点: 组织(parent)或车辆
 */
public class Node {
	private String id;
	private String parent_id;
	/** 组织名 */
	private String name;
	/** 车牌号 */
	private String car_no;
	private String terminal_id;
	/** 以下在客户端设置 */
	private boolean parent;
	private boolean expand;
	private boolean select;
	private int level;
	/**
	 * Created with the node and never replaced; getChildNodes returns this live list, so children
	 * are added through it and each holder of the list sees the change.
	 */
	private final List<Node> childNodes = new ArrayList<Node>();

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<Node> getChildNodes() {
		return childNodes;
	}
}
