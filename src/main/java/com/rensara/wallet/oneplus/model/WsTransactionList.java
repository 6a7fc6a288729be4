/*
 * Holder for a list of TransactionRecord objects. The setter stores the given list reference
 * directly, so the caller and the holder share one list, and the getter returns null until the
 * list is set.
 */
package com.rensara.wallet.oneplus.model;

import java.util.List;

public class WsTransactionList {
	List<TransactionRecord> wsTransactionList;

	public List<TransactionRecord> getWsTransactionList() {
		return wsTransactionList;
	}

	public void setWsTransactionList(
			List<TransactionRecord> wsTransactionList) {
		this.wsTransactionList = wsTransactionList;
	}
	
}
