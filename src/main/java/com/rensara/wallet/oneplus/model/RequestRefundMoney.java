/*
 * Refund request naming the order by biz_serial_no, together with its payment channel and pay
 * type. Its biz_serial_no and payment_channel pair matches the pair held by the stored money-back
 * rows, so such a row can supply both values.
 */
package com.rensara.wallet.oneplus.model;

public class RequestRefundMoney {
	
	private String biz_serial_no;
	private String payment_channel;
	private String pay_type;
	
	public String getPayment_channel() {
		return payment_channel;
	}
	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}
	public String getBiz_serial_no() {
		return biz_serial_no;
	}
	public void setBiz_serial_no(String biz_serial_no) {
		this.biz_serial_no = biz_serial_no;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	
	
	
}
