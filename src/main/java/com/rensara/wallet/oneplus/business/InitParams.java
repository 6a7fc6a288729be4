/*
 * Static accessors over the single "init_first" preferences file holding the CPLC, mobile number,
 * NFC id, city list data, phone type, card number, a stored invoke result and two flags. String
 * getters return an empty string when unset, except getPhoneType, which returns null. The flags
 * can only be set to true here. Every write uses commit and is synchronous. InitCardInfo stores
 * the CPLC here and reads it back for its card list request.
 */
package com.rensara.wallet.oneplus.business;

import android.content.Context;
import android.content.SharedPreferences;

public class InitParams {

    /**
     * Shared file name for every key below; changing it makes all stored values unreadable.
     */
    private static final String SHAREDPREFERENCES_INIT = "init_first";
    private static final String ACCESS_JAR_INVOKE_RESULT = "access_jar_invoke_result";
    /**
     * Read by getCardNumber; this class has no setter for it.
     */
    private static final String INIT_CARDNUMBER = "card_number";
    private static final String INIT_CPLC = "init_cplc";
    private static final String INIT_PHONE_NUM = "init_phone_cplc";

    private static final String INIT_NFC_ID = "init_nfcid";
    /**
     * Set to true by setIsFirstUse and never read or cleared in this class.
     */
    private static final String IS_FIRST_USE = "first_use";
    /**
     * Read by getPhoneType only; with no setter here, the getter returns null until something else
     * writes it.
     */
    private static final String PHONT_TYPE = "phone_type";
    private static final String LNT_CITY_LIST_DATA = "lnt_city_list_data";

    /**
     * setNeverMind only ever writes true and getNeverMind defaults to false, so nothing in this
     * class turns the flag off again.
     */
    private static final String INIT_NEVER_MIND = "never_mind";

    public static void setIsFirstUse(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(IS_FIRST_USE, true).commit();
    }

    public static boolean getNeverMind(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(INIT_NEVER_MIND, false);
    }

    public static void setNeverMind(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(INIT_NEVER_MIND, true).commit();
    }

    public static String getPhoneType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        // Default null, unlike the empty-string defaults of the other string getters, so callers
        // must check for null.
        return sharedPreferences.getString(PHONT_TYPE, null);
    }

    public static String getMobileNumByCplc(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INIT_PHONE_NUM, "");
    }

    public static void setMobileNumByCplc(Context context, String phoneNum) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(INIT_PHONE_NUM, phoneNum).commit();
    }


    public static String getCplc(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        // An empty string when unset; refreshCardListFromServer sends it as is.
        return sharedPreferences.getString(INIT_CPLC, "");
    }

    public static void setCplc(Context context, String cplc) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        // commit is synchronous, so a getCplc right after this returns the new value.
        sharedPreferences.edit().putString(INIT_CPLC, cplc).commit();
    }


    public static String getNfcId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INIT_NFC_ID, "");
    }

    public static void setNfcId(Context context, String nfcId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(INIT_NFC_ID, nfcId).commit();
    }

    public static void setLntCityListData(Context context, String cityList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(LNT_CITY_LIST_DATA, cityList).commit();
    }

    public static String getLntCityListData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LNT_CITY_LIST_DATA, "");
    }

    public static String getCardNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INIT_CARDNUMBER, "");
    }

    /**
     * Returns the value stored by setResult, or an empty string if none was stored.
     */
    public static String getResult(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ACCESS_JAR_INVOKE_RESULT, "");
    }

    public static void setResult(Context context, String result) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_INIT, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(ACCESS_JAR_INVOKE_RESULT, result).commit();
    }
}
