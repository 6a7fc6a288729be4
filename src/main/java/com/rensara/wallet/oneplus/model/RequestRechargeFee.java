/*
 * Recharge-fee request with card id, phone model and sp_id; it has the same fields as the card-fee
 * request plus sp_id, and none of the three strings is checked.
 */
package com.rensara.wallet.oneplus.model;

public class RequestRechargeFee {

	private String card_id;
	private String mobile_model;
	private String sp_id;

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getMobile_model() {
		return mobile_model;
	}

	public void setMobile_model(String mobile_model) {
		this.mobile_model = mobile_model;
	}

	public String getSp_id() {
		return sp_id;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}

}
