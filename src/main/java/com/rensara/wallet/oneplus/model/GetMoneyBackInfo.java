/*
 * ORMLite-mapped row that stores a payment channel, a business serial number and an sp_id, keyed
 * by a database-generated id.
 */
package com.rensara.wallet.oneplus.model;

import com.j256.ormlite.field.DatabaseField;

public class GetMoneyBackInfo {
	
	/**
	 * generatedId lets ORMLite assign the id on insert and store it in the table_id column, so a
	 * new row leaves id unset.
	 */
	@DatabaseField(generatedId=true, columnName="table_id")
	private long id;
	/**
	 * Columns without a columnName use the field name as the column name.
	 */
	@DatabaseField
	private String payment_channel;
	@DatabaseField
	private String biz_serial_no;
	@DatabaseField
	private String sp_id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getSp_id() {
		return sp_id;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}
	
}
