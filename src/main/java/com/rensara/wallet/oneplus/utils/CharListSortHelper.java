/*
 * Returns a sorted copy of the list, but sets sortLetters on the items themselves, so the caller's
 * objects change too.
 */
package com.rensara.wallet.oneplus.utils;

import com.rensara.wallet.oneplus.model.SupportCityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sorts cities by the letter of their sort name, A to Z, "#" for the rest last.
 */
public class CharListSortHelper {
	public List<SupportCityItem> sortCardData(List<SupportCityItem> cities) {
		ArrayList<SupportCityItem> sorted = new ArrayList<>(cities);
		for (SupportCityItem city : sorted) {
			String name = city.getSortName();
			// Only an upper-case ASCII letter keeps a group of its own: "beijing" gives "B", while
			// a name starting with a digit or a Chinese character gives "#".
			String letter = name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.ENGLISH);
			city.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
		}
		Collections.sort(sorted, new Comparator<SupportCityItem>() {
			@Override
			public int compare(SupportCityItem a, SupportCityItem b) {
				boolean aOther = "#".equals(a.getSortLetters());
				boolean bOther = "#".equals(b.getSortLetters());
				if (aOther != bOther) {
					return aOther ? 1 : -1;
				}
				String an = a.getSortName() == null ? "" : a.getSortName();
				String bn = b.getSortName() == null ? "" : b.getSortName();
				// Within the letters whole names are compared ignoring case, so "anshan" comes
				// before "Beijing"; a null name sorts as empty.
				return an.compareToIgnoreCase(bn);
			}
		});
		return sorted;
	}
}
