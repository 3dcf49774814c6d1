/*
 * One order: an id, an int total, a subject, a user name, a creation time and the God record it
 * refers to.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class Order implements Serializable {
	private int id;
	/**
	 * This total is an int, unlike MeBuy's double, so when it is read with optInt a value such as
	 * 12.5 becomes 12.
	 */
	private int total;
	private String subject;
	private String userName;
	private long createDate;
	private God god;

	public void setId(int id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public God getGod() {
		return god;
	}

	public void setGod(God god) {
		this.god = god;
	}
}
