/*
 * Holds one comment entry: an id, two int status flags, name, detail and product text, a creation
 * time and the posting User. When it is filled by MyJsonObject, the int, long and String fields
 * come from the JSON keys with the same names. The User field is none of those types, so it stays
 * null until setUser is called.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class Comment implements Serializable {
	private int id;
	/**
	 * showStatus and status are separate flags. MyJsonObject reads fields by name, so renaming
	 * either one changes the JSON key it is read from.
	 */
	private int showStatus;
	private int status;
	private String name;
	private String detail;
	private String product;
	private long createDate;
	private User user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(int showStatus) {
		this.showStatus = showStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
