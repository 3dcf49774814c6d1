/*
 * Holds one image address behind a getter; nothing here sets it.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class Guanggao implements Serializable {
	private String img;

	public String getImg() {
		return img;
	}
}
