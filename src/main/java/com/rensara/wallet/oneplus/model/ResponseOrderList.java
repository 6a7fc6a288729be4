/*
 * Getter-only wrapper; orders stays null unless set from outside this class.
 */
package com.rensara.wallet.oneplus.model;

import java.util.List;

public class ResponseOrderList {
	private List<ResponseOrder> orders;

	public List<ResponseOrder> getOrders() {
		return orders;
	}
}
