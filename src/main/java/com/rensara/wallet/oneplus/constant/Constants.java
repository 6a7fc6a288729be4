package com.rensara.wallet.oneplus.constant;

public class Constants {
    /** how long the cached card list stays fresh, in ms: a day */
    public static final long timeout = 24 * 60 * 60 * 1000L;
}
