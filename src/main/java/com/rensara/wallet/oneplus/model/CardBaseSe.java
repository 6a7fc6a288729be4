/*
 * Read-only holder: card_number has a getter and no setter here.
 */
package com.rensara.wallet.oneplus.model;

/**
 * The card number of a transaction-log read.
 */
public class CardBaseSe {
	private String card_number;

	public String getCard_number() {
		return card_number;
	}
}
