package com.rensara.wallet.oneplus.model;

/**
 * The mobile number bound to a CPLC.
 */
public class CPLCMobileResponse {
	private String mobileNo;

	public String getMobileNo() {
		return mobileNo;
	}
}
