package com.rensara.wallet.oneplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rensara.wallet.oneplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2422;
  public static final String VERSION_NAME = "2.4.22";
  // Fields from build type: release
  public static final boolean DEBUGMODE = true;
  public static final boolean NEEDPAY = true;
  public static final String PAY = "ali";
  public static final String PAYVERSION = "2.0";
  public static final String APP_WALLER_SERVER_HOST = "http://api.wallet.example";
  public static final String APP_ORDER_SYS_SERVER_HOST = "http://api.wallet.example";
  public static final boolean ALISANBOX = false;
}
