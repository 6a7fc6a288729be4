/*
 * Carries one card between the server catalogue, the secure-element reads and the cached list that
 * CardinfoUtils keeps as JSON. The helpers in utils match cards by aid and sort them by
 * activation_status and install_status.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

/**
 * A card: the server's catalogue fields (aid is its instance_id) and what the secure element reads (balance in cents, activation_status "1" for the default card, install_status 2 once personalised).
 */
public class CardInfo implements Serializable {
	/**
	 * Fixed, so adding a field later leaves earlier serialised copies readable.
	 */
	private static final long serialVersionUID = 1L;
	private String card_id;
	private String card_name;
	private String card_type_name;
	/**
	 * The key for cache updates: CardinfoUtils replaces and refreshes every cached card whose aid
	 * equals the given one, so two cards sharing an aid are both refreshed.
	 */
	private String aid;
	private String data_extra;
	private String instruction;
	private String use_range;
	/**
	 * Compared with "1" by ALLCardKindUtils to pick the transit cards; any other value, null
	 * included, leaves the card out of that group.
	 */
	private String card_type;
	private String card_type_column;
	private String tsm_attribute;
	private String card_switch;
	private String instance_id;
	/**
	 * In cents, so 5230 is 52.30 yuan; CardinfoUtils.refreshBalance overwrites it in the cached
	 * copy.
	 */
	private int balance;
	/**
	 * A string, not a flag: "1" marks the default card, and CardinfoUtils writes "0" on the others
	 * when the default changes; null counts as not default.
	 */
	private String activation_status;
	private String card_number;
	/**
	 * An int, unlike activation_status; CardListSortUtils moves cards with 2 ahead of all others,
	 * whose relative order is kept.
	 */
	private int install_status;
	/**
	 * Kept as text, like startdate; nothing in this class parses or checks either date.
	 */
	private String validity;
	private String logiccardtype;
	private String startdate;
	/**
	 * Separate from card_number, so the two may hold different forms of the number.
	 */
	private String full_card_number;

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_type_name() {
		return card_type_name;
	}

	public void setCard_type_name(String card_type_name) {
		this.card_type_name = card_type_name;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getData_extra() {
		return data_extra;
	}

	public void setData_extra(String data_extra) {
		this.data_extra = data_extra;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getUse_range() {
		return use_range;
	}

	public void setUse_range(String use_range) {
		this.use_range = use_range;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getCard_type_column() {
		return card_type_column;
	}

	public void setCard_type_column(String card_type_column) {
		this.card_type_column = card_type_column;
	}

	public String getTsm_attribute() {
		return tsm_attribute;
	}

	public void setTsm_attribute(String tsm_attribute) {
		this.tsm_attribute = tsm_attribute;
	}

	public String getCard_switch() {
		return card_switch;
	}

	public void setCard_switch(String card_switch) {
		this.card_switch = card_switch;
	}

	public String getInstance_id() {
		return instance_id;
	}

	public void setInstance_id(String instance_id) {
		this.instance_id = instance_id;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getActivation_status() {
		return activation_status;
	}

	public void setActivation_status(String activation_status) {
		this.activation_status = activation_status;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public int getInstall_status() {
		return install_status;
	}

	public void setInstall_status(int install_status) {
		this.install_status = install_status;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getLogiccardtype() {
		return logiccardtype;
	}

	public void setLogiccardtype(String logiccardtype) {
		this.logiccardtype = logiccardtype;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getFull_card_number() {
		return full_card_number;
	}

	public void setFull_card_number(String full_card_number) {
		this.full_card_number = full_card_number;
	}
}
