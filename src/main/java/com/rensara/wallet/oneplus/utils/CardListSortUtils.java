/*
 * Sorts the caller's list in place and returns nothing.
 */
package com.rensara.wallet.oneplus.utils;

import com.rensara.wallet.oneplus.model.CardInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CardListSortUtils {
	/** the cards already issued (install_status 2) first, keeping the order within each part */
	public void sortCardAllDone(List<CardInfo> cards) {
		Collections.sort(cards, new Comparator<CardInfo>() {
			@Override
			public int compare(CardInfo a, CardInfo b) {
				// Comparing b before a puts status 2 first, so statuses 1,2,0,2 become 2,2,1,0.
				return Boolean.compare(b.getInstall_status() == 2, a.getInstall_status() == 2);
			}
		});
	}
}
