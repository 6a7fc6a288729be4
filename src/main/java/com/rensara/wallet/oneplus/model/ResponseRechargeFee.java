/*
 * Keeps the three values exactly as given: nothing here splits "10,20,50" into amounts or tests
 * activity_flag.
 */
package com.rensara.wallet.oneplus.model;

/**
 * Top-up amounts in yuan, comma separated; activity_flag "1" charges the activity amounts.
 */
public class ResponseRechargeFee {
	private String activity_flag;
	private String recharge_amount;
	private String activity_amount;

	public String getActivity_flag() {
		return activity_flag;
	}

	public String getRecharge_amount() {
		return recharge_amount;
	}

	public String getActivity_amount() {
		return activity_amount;
	}
}
