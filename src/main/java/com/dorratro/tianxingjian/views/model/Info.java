/*
 * Holder for a message or home banner with id, title, picture, content and abstract as strings.
 * content has a setter but no getter, so it cannot be read back through this class.
 */
package com.dorratro.tianxingjian.views.model;

/**
 * 消息或首页横幅
 */
public class Info {
	private String id;
	private String title;
	/** 图片地址 */
	private String picture;
	private String content;
	/** 摘要 */
	private String abstracts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
}
