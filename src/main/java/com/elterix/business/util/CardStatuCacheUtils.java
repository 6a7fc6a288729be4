package com.elterix.business.util;

import android.content.Context;

/**
 * The card status the last card-list query read from the secure element, as its JSON.
 */
public class CardStatuCacheUtils {
    private static final String PREFERENCES = "elterix_card_status";
    private static final String KEY = "card_status";
    private static final CardStatuCacheUtils instance = new CardStatuCacheUtils();

    public static CardStatuCacheUtils getInstance() {
        return instance;
    }

    public String getCardCacheByString(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public void setCardCache(Context context, String json) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }
}
