/*
 * Holds one order or card record. Only status, time, amount and trade type have setters, so the
 * other fields can't be changed through this class once it is built.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

/**
 * An order of the server (order_type "1" issue, "2" top-up; order_amount in cents; trade_type 1 for a top-up), or a record of the card.
 */
public class ResponseOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String biz_serial_no;
	private String order_type;
	private String order_status;
	private String order_status_desc;
	private String order_time;
	/**
	 * In cents, so 5000 is 50.00 yuan; as an int it holds at most about 21 million yuan.
	 */
	private int order_amount;
	/**
	 * An int, while order_type and order_status are strings, so compare it with 1, not "1".
	 */
	private int trade_type;

	public String getBiz_serial_no() {
		return biz_serial_no;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_status_desc() {
		return order_status_desc;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public int getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(int order_amount) {
		this.order_amount = order_amount;
	}

	public int getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(int trade_type) {
		this.trade_type = trade_type;
	}
}
