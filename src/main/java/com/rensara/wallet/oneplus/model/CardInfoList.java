/*
 * Wraps the card list so CardinfoUtils can cache it as one entity.
 */
package com.rensara.wallet.oneplus.model;

import java.util.List;

public class CardInfoList {
	private List<CardInfo> list;

	public List<CardInfo> getList() {
		return list;
	}

	public void setList(List<CardInfo> list) {
		this.list = list;
	}
}
