package com.rensara.wallet.oneplus.model;

import java.util.ArrayList;

public class ALLCardList {
	private ArrayList<ALLCard> card_list;

	public ArrayList<ALLCard> getCard_list() {
		return card_list;
	}
}
