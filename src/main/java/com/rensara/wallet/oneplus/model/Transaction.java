/*
 * Each field is a column; ORMLite generates table_id on insert, so a new row needs no id set, and
 * the class has no accessors.
 */
package com.rensara.wallet.oneplus.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row of a transaction the secure element recorded.
 */
public class Transaction {
	@DatabaseField(generatedId = true)
	private long table_id;
	@DatabaseField
	private String instance_id;
	@DatabaseField
	private int transaction_amount;
	@DatabaseField
	private int transaction_type;
	@DatabaseField
	private String transaction_time;
}
