/*
 * Exposes a title, a title picture, a detail text, a picture and a creation time through getters
 * only; nothing in the class sets them.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class GongGao implements Serializable {
	private String title;
	private String titlePic;
	private String detail;
	private String pic;
	private long createDate;

	public String getTitle() {
		return title;
	}

	public String getTitlePic() {
		return titlePic;
	}

	public String getDetail() {
		return detail;
	}

	public String getPic() {
		return pic;
	}

	public long getCreateDate() {
		return createDate;
	}
}
