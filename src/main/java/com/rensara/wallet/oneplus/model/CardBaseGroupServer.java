package com.rensara.wallet.oneplus.model;

import java.util.List;

/**
 * The server's card catalogue: status "0" for success, the tree of cards and each card's fields.
 */
public class CardBaseGroupServer {
	private String status;
	private List<CardTreeServer> card_tree_list;
	private List<CardBaseNew> card_list;

	public String getStatus() {
		return status;
	}

	public List<CardTreeServer> getCard_tree_list() {
		return card_tree_list;
	}

	public List<CardBaseNew> getCard_list() {
		return card_list;
	}
}
