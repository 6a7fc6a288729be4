/*
 * Request body pairing a card id with the phone model; both are plain strings, with no checks on
 * empty or null values.
 */
package com.rensara.wallet.oneplus.model;

public class RequestCardFee {

	private String card_id;
	private String mobile_model;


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

	

}
