/*
 * Static getters and setters over the "constants" preferences file. getServiceNumber and getQQ
 * fall back to fixed defaults when the value is missing, empty or unreadable. getBJappDownLoadUrl
 * returns an empty string when unset. Every setter writes synchronously with commit.
 */
package com.rensara.wallet.oneplus.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensara.wallet.oneplus.task.log.LogUtil;

public class InitConstantParam {
    private static final String SHAREDPREFERENCE_CONSTANTS = "constants";
    /**
     * Written by setCheckVersionStatus; this class has no getter for it.
     */
    private static final String CHECK_VERSION = "check_version";
    private static final String SERVICE_NUMBER = "service_number";
    private static final String BJ_APP_DOWNLOAD_URL = "bj_app_download_url";
    private static final String QQ = "qq";

    public static String getServiceNumber(Context context) {
        String serviceNumber;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
            // The default covers both an absent key and, through the check below, a stored empty
            // string, so setServiceNumber(ctx, "") still reads back the default.
            serviceNumber = sharedPreferences.getString(SERVICE_NUMBER, "4000000000");
            if (TextUtils.isEmpty(serviceNumber)) {
                serviceNumber = "4000000000";
            }
        } catch (Exception e) {
            serviceNumber = "4000000000";
            LogUtil.log("[getServiceNumber] Exception :" + e.toString());
        }
        return serviceNumber;
    }

    public static void setServiceNumber(Context context, String serviceNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
        // commit writes to disk before returning and blocks the caller; its boolean result is
        // ignored.
        sharedPreferences.edit().putString(SERVICE_NUMBER, serviceNumber).commit();
    }

    public static void setBJappDownLoadUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(BJ_APP_DOWNLOAD_URL, url).commit();
    }

    public static String getBJappDownLoadUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
        // Unlike the other getters here, no fallback and no catch: an unset value gives an empty
        // string.
        return sharedPreferences.getString(BJ_APP_DOWNLOAD_URL, "");
    }

    public static String getQQ(Context context) {
        String qq;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
            // Same rule as the service number: absent, empty or failed reads all return the
            // default.
            qq = sharedPreferences.getString(QQ, "100000000");
            if (TextUtils.isEmpty(qq)) {
                qq = "100000000";
            }
        } catch (Exception e) {
            qq = "100000000";
            e.printStackTrace();
        }
        return qq;
    }

    public static void setQQ(Context context, String qq) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(QQ, qq).commit();
    }

    public static void setCheckVersionStatus(Context context,Boolean check_version){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCE_CONSTANTS, Context.MODE_PRIVATE);
        // putBoolean takes a primitive, so a null check_version fails on unboxing.
        sharedPreferences.edit().putBoolean(CHECK_VERSION, check_version).commit();
    }
}
