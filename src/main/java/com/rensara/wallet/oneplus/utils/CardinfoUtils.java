/*
 * Both methods read the cached list through PreferencesUtil, change it in memory and write the
 * whole list back. They do nothing when no list is cached, and a card missing from the cache is
 * never added.
 */
package com.rensara.wallet.oneplus.utils;

import android.content.Context;

import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;

import java.util.List;

/**
 * Updates of the cached card list ("cache_card_list").
 */
public class CardinfoUtils {
	private static final String CACHE = "cache_card_list";

	/** the new balance of the cached card with that AID */
	public static void refreshBalance(String instanceId, int balance) {
		Context context = WalletApplication.getInstance();
		CardInfoList cached = PreferencesUtil.getInstance().getEntity(CACHE, CardInfoList.class, context);
		if (cached != null && cached.getList() != null) {
			for (CardInfo card : cached.getList()) {
				if (instanceId.equals(card.getAid())) {
					card.setBalance(balance);
				}
			}
			PreferencesUtil.getInstance().keepEntity(CACHE, cached, context);
		}
	}

	/**
	 * Replaces the card without touching the activation status of any other card.
	 */
	public static void updateCardListCached(Context context, CardInfo card) {
		updateCardListCached(context, card, false);
	}

	/**
	 * Puts the card in place of the cached one with the same AID; with defaultChanged and the
	 * card the default one, no other card stays default.
	 */
	public static void updateCardListCached(Context context, CardInfo card, boolean defaultChanged) {
		CardInfoList cached = PreferencesUtil.getInstance().getEntity(CACHE, CardInfoList.class, context);
		if (cached == null || cached.getList() == null) {
			return;
		}
		List<CardInfo> list = cached.getList();
		boolean isDefault = "1".equals(card.getActivation_status());
		for (int i = 0; i < list.size(); i++) {
			// A card whose aid is null replaces nothing.
			if (card.getAid() != null && card.getAid().equals(list.get(i).getAid())) {
				list.set(i, card);
			} else if (defaultChanged && isDefault) {
				list.get(i).setActivation_status("0");
			}
		}
		PreferencesUtil.getInstance().keepEntity(CACHE, cached, context);
	}
}
