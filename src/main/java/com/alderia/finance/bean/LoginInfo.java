/*
 * Read-only login record of a user id, phone, nickname, head picture address and contact phone;
 * nothing in the class sets them.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private int userId;
	private String phone;
	private String nickName;
	private String headUrl;
	private String contactPhone;

	public int getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getContactPhone() {
		return contactPhone;
	}
}
