/*
 * Update information: a version code kept as a string, an introduction text and an address, all
 * read-only.
 */
package com.alderia.finance.bean;

import java.io.Serializable;

public class Version implements Serializable {
	private String versionCode;
	private String versionIntroduction;
	private String url;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionIntroduction() {
		return versionIntroduction;
	}

	public String getUrl() {
		return url;
	}
}
