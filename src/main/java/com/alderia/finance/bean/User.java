/*
 * A user's id, nickname, head picture address, phone and creation time. Phone and creation time
 * have setters but no getters here, so this class stores them but gives no way to read them back.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class User implements Serializable {
	private int userId;
	private String nickName;
	private String headUrl;
	private String phone;
	private long createDate;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
