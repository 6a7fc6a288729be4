/*
 * Trade-number response: code, business serial number, notify URL, signed data and snbOrderNo as
 * public strings.
 */
package com.rensara.wallet.oneplus.model;

public class ResponseGetTradeNO {
	public String resp_code;
	public String biz_serial_no;
	public String notify_url;
	public String signedData;
	public String snbOrderNo;
}
