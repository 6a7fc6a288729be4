package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

/**
 * An announcement; sent with the app's version and package to ask for them.
 */
public class ADInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appVersionCode;
	private String packageName;
	private String title;
	private String content;

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
