/*
 * Subclasses name themselves through getSortName; CharListSortHelper derives the letter from that
 * name and stores it with setSortLetters before it sorts.
 */
package com.rensara.wallet.oneplus.model;

/**
 * An item listed under a letter: its sortLetters, an upper-case letter or "#", come from the
 * name getSortName gives.
 */
public abstract class SortLetters {
	private String sortLetters;

	public abstract String getSortName();

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
