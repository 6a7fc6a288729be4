/*
 * Getter-only holder for card_no, which nothing in this class sets.
 */
package com.rensara.wallet.oneplus.model;

/**
 * The full card number the secure element reads.
 */
public class CardNo {
	private String card_no;

	public String getCard_no() {
		return card_no;
	}
}
