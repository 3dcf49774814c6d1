/*
 * Carries one record: an id, a name, a picture, a text, three rates kept as strings, two double
 * totals and three long times. MyJsonObject reads fields by their names, so snake_case names such
 * as interest_rate are the JSON keys themselves, and renaming one stops it being filled.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class God implements Serializable {
	private int id;
	private String name;
	private String pic;
	private String context;
	/**
	 * The rates are Strings, so they keep the server's text as sent, and no number parsing or
	 * rounding happens here.
	 */
	private String interest_rate;
	private String max_year_rate;
	private String min_year_rate;
	/**
	 * The totals are filled with optDouble when read through MyJsonObject, which gives NaN for a
	 * key that is present but not a number.
	 */
	private double total;
	private double financingTotal;
	private long createDate;
	private long dateBegin;
	private long dateEnd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public String getContext() {
		return context;
	}

	public String getInterest_rate() {
		return interest_rate;
	}

	public String getMax_year_rate() {
		return max_year_rate;
	}

	public void setMax_year_rate(String max_year_rate) {
		this.max_year_rate = max_year_rate;
	}

	public String getMin_year_rate() {
		return min_year_rate;
	}

	public void setMin_year_rate(String min_year_rate) {
		this.min_year_rate = min_year_rate;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getFinancingTotal() {
		return financingTotal;
	}

	public void setFinancingTotal(double financingTotal) {
		this.financingTotal = financingTotal;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getDateBegin() {
		return dateBegin;
	}

	public long getDateEnd() {
		return dateEnd;
	}
}
