/*
 * Serializable order-status query naming an order by serial number, business serial number and
 * payment channel.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

public class RequestOrderStatus implements Serializable{
	public String serial_no;
	public String payment_channel;
	public String biz_serial_no;
}
