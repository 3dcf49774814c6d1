/*
 * Serializable holder for five text values: a title, two money amounts and two time values, each
 * with a plain getter and setter. The amounts and times stay as strings, so any parsing or
 * arithmetic falls to the code that reads them.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class PrivateDao implements Serializable {
	
	private String title;
	private String totalMoney;
	private String getMoney;
	private String creatTime;
	private String time;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	public String getGetMoney() {
		return getMoney;
	}
	public void setGetMoney(String getMoney) {
		this.getMoney = getMoney;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	

}
