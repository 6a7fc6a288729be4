package com.rensara.wallet.oneplus.model;

/**
 * One card of the server's catalogue.
 */
public class CardBaseNew extends TransferObject {
	private static final long serialVersionUID = 1L;
	private String card_id;
	private String card_type_name;
	private String instance_id;
	private String data_extra;
	private String instruction;
	private String use_range;
	private String card_type;
	private String card_type_column;
	private String tsm_attribute;
	private String card_switch;

	public String getCard_id() {
		return card_id;
	}

	public String getCard_type_name() {
		return card_type_name;
	}

	public String getInstance_id() {
		return instance_id;
	}

	public String getData_extra() {
		return data_extra;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getUse_range() {
		return use_range;
	}

	public String getCard_type() {
		return card_type;
	}

	public String getCard_type_column() {
		return card_type_column;
	}

	public String getTsm_attribute() {
		return tsm_attribute;
	}

	public String getCard_switch() {
		return card_switch;
	}
}
