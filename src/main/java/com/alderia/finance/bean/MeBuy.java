/*
 * Groups purchases: an id, a count, a double total, a category name, a creation time and a list of
 * Order records. MyJsonObject fills only int, long, double and String fields, so it leaves the
 * list null, and the list needs setArray.
 */
package com.alderia.finance.bean;

import java.io.Serializable;
import java.util.List;

public class MeBuy implements Serializable {
	private int id;
	private int number;
	private double total;
	private String categoryName;
	private long createDate;
	private List<Order> array;

	public void setId(int id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public List<Order> getArray() {
		return array;
	}

	public void setArray(List<Order> array) {
		this.array = array;
	}
}
