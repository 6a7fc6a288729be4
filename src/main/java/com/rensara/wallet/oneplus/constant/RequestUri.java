package com.rensara.wallet.oneplus.constant;

import com.rensara.wallet.oneplus.BuildConfig;

/**
 * The server's addresses, all on BuildConfig's hosts unless the system property "wallet.server"
 * names another base URL.
 */
public class RequestUri {
    public static final boolean DEBUG = BuildConfig.DEBUGMODE;
    /** false skips the payment and treats every order as paid */
    public static final boolean IsNeedPay = BuildConfig.NEEDPAY;

    public static final String REQUEST_API_PREFIX =
            System.getProperty("wallet.server", BuildConfig.APP_WALLER_SERVER_HOST) + "/wallet/";
    private static final String ORDER_API_PREFIX =
            System.getProperty("wallet.server", BuildConfig.APP_ORDER_SYS_SERVER_HOST) + "/wallet/";

    public static final String CARD_LIST_URL = REQUEST_API_PREFIX + "card/list";
    public static final String URL_CHECKV2_VERSION_UPDATE = REQUEST_API_PREFIX + "version/check";
    public static final String URL_QUERY_MOBILE_NUM = REQUEST_API_PREFIX + "mobile/query";
    public static final String URL_QUERY_AD_LIST = REQUEST_API_PREFIX + "ad/list";
    public static final String GET_APP_CONFIG_INFO_URL = REQUEST_API_PREFIX + "config/info";
    public static final String URL_NEWER_GUIDE_2 = REQUEST_API_PREFIX + "page/guide.html";
    public static final String URL_GET_AGREEMENT = REQUEST_API_PREFIX + "agreement";
    public static final String URL_USER_FEEDBACK = REQUEST_API_PREFIX + "feedback";
    public static final String URL_SENDSMSRANDOM = REQUEST_API_PREFIX + "sms/send";
    public static final String URL_VERIFSMSRANDOM = REQUEST_API_PREFIX + "sms/verify";
    public static final String URL_GET_ALL_CITY_LIST = REQUEST_API_PREFIX + "city/list";
    public static final String URL_GET_ISSUE_CARD_FEE = ORDER_API_PREFIX + "fee/issue";
    public static final String TRANSACTION_GET_TOPUP_MONEY_LIST_URL = ORDER_API_PREFIX + "fee/topup";
    public static final String URL_OUT_TRADE_NO = ORDER_API_PREFIX + "order/create";
    public static final String URL_UPDATE_ORDER_STATE = ORDER_API_PREFIX + "order/update";
    public static final String URL_REFUNC_APPLY_WS = ORDER_API_PREFIX + "order/refund";
    public static final String URL_QUERY_RECHARGE_RECORD = ORDER_API_PREFIX + "order/list";
    public static final String URL_QUERY_ORDER_STATUS = ORDER_API_PREFIX + "order/status";
}
