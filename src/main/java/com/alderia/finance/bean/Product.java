/*
 * Holds only an int id behind its getter; nothing here sets it.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class Product implements Serializable {
	private int id;

	public int getId() {
		return id;
	}
}
