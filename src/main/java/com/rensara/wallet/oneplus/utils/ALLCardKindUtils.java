/*
 * Both methods work on lists the caller passes: cardSortBY_ACT reorders the list in place, while
 * cardsKinDIV rebuilds transitcardlist from scratch on every call.
 */
package com.rensara.wallet.oneplus.utils;

import com.rensara.wallet.oneplus.model.CardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the cards by activation and splits them by kind (card_type "1": transit cards).
 */
public class ALLCardKindUtils {
	private static final String KIND_TRANSIT = "1";
	private final ArrayList<CardInfo> transitcardlist = new ArrayList<>();

	/** the default card (activation_status "1") first */
	public void cardSortBY_ACT(List<CardInfo> cards) {
		Collections.sort(cards, new Comparator<CardInfo>() {
			@Override
			public int compare(CardInfo a, CardInfo b) {
				// Comparing b before a puts true first; Collections.sort is stable, so statuses
				// "0","1","0" become "1","0","0" with the two "0" cards still in their old order.
				return Boolean.compare("1".equals(b.getActivation_status()), "1".equals(a.getActivation_status()));
			}
		});
	}

	public void cardsKinDIV(List<CardInfo> cards) {
		transitcardlist.clear();
		for (CardInfo card : cards) {
			if (KIND_TRANSIT.equals(card.getCard_type())) {
				transitcardlist.add(card);
			}
		}
	}

	/**
	 * Returns the live list, so a later cardsKinDIV changes what earlier callers already hold.
	 */
	public List<CardInfo> getTransitcardlist() {
		return transitcardlist;
	}
}
