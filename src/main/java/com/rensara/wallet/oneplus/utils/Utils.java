/*
 * Static helpers for the wallet app: device identity lookup, a resync check against a stored
 * timestamp, card-number and amount formatting, a digit-only test, string lookup through the
 * application instance, network and NFC state checks, and opening the NFC settings screen. Loading
 * the class creates the download directory under external storage. The static TelephonyManager
 * field is shared state: getImei(Context) sets it before calling the private reflective getImei,
 * which reads it.
 */
package com.rensara.wallet.oneplus.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.constant.Constants;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.widget.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 
 * DESCRIPTION: Provide common used util methods
 */
public class Utils {

	/**
	 * Null until getImei(Context) first runs; the private getImei invokes its reflected method on
	 * this instance.
	 */
	public static TelephonyManager telephonyManager;

	//root path
	static final String DOWNLOAD_ROOT_PATH = Environment.getExternalStorageDirectory() + "/wallet/apks/";

	static{
		// Runs once when the class loads; mkdirs also creates missing parent folders, and its
		// result is not checked.
		File file = new File(DOWNLOAD_ROOT_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	public static void log(String msg){
		Log.i("--WSN_WALLET--", msg);
	}
	
	public static String TAG = "Utils";


	/**
	 * Looks up a no-argument getImei declared on TelephonyManager and calls it on the shared
	 * field; any exception, such as the method being absent, is printed and null is returned.
	 */
	private static String getImei(){
	    Method method = null;
	    String imei = null;
	    try {
	        method = TelephonyManager.class.getDeclaredMethod("getImei");
	        imei = (String)method.invoke(telephonyManager);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return imei;
	}
	
	public static String getImei(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		
		String imei=getImei();
    	LogUtil.log("get imei by getIemi"+imei);

    	// Falls back to getDeviceId when the reflective result counts as empty, so the result can
    	// still be null if both routes fail.
    	if (ValueUtil.isEmpty(imei)) {
    		imei= telephonyManager.getDeviceId();
    		LogUtil.log("get imei by getDeviceId"+imei);
		}
		

		return imei;
	}
	
	
	public static boolean isTimeOut(Context context){

		boolean flag = false;
		long cur=System.currentTimeMillis();
		long synTime= 0;
		try {
			// A missing, empty or unparsable stored value leaves synTime at 0, making the gap the
			// whole current epoch time in milliseconds.
			String synTimestr = PreferencesUtil.getInstance().getField("synTime",context);
			
			if (synTimestr != null && synTimestr.length() > 0) {
				synTime=Long.parseLong(synTimestr);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		// The boundary counts as timed out: with synTime 1000 and cur equal to 1000 plus
		// Constants.timeout, the difference equals the limit and true is returned.
		if (cur - synTime >= Constants.timeout) {
			flag = true;
			 LogUtil.log(" have exceeded  the time,cur: " +String.valueOf(cur) +"  synTime:"+synTime +"  cur-synTime:"+(cur-synTime));
			 LogUtil.log(" have exceeded  the time,need to resynchronize ");
		}else{
			 LogUtil.log(" haven't exceeded  the time,cur: " +String.valueOf(cur) +"  synTime:"+synTime +"  cur-synTime:"+(cur-synTime));
			 LogUtil.log(" haven't exceeded  the time,no need to resynchronize ");
		}
		return flag;
	
	}
	
	
	public static String formatCardNum(String value){
		if(TextUtils.isEmpty(value)){
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Rounds the group count up: a 10-digit value gives 10/4 = 2 plus 1 for the remainder, so
		// "1234567890" becomes "1234 5678 90 " with a space after the last group too.
		int maxIdx = value.length()/4;
		if(value.length()%4 !=0){
			maxIdx++;
		}
		for(int i = 0;i < maxIdx;i++){
			int startIdx = i * 4;
			int endIdx = startIdx + 4;
			if(endIdx > value.length() ){
				endIdx = value.length();
			}
			sb.append(value.substring(startIdx, endIdx)).append(" ");
		}
		return sb.toString();
	}
	
	public static boolean isNumber(String str) {
		// The * quantifier lets an empty string match, so callers must rule out empty input
		// themselves.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();  
	}
	public static String getString(int id){
		return WalletApplication.getInstance().getString(id);
	}
	
	public static String getString(int id,Object... formatArgs){
		return WalletApplication.getInstance().getString(id,formatArgs);
	}
	
	public static boolean checkNetworkEnable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Requires both isConnected and the CONNECTED state; no active network yields false.
		if (ni != null && ni.isConnected()) {
			if (ni.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return false;
	}
	
	@SuppressLint("NewApi")
	public static boolean checkNFCDisable(Context context) {
		NfcAdapter mAdapter = null;
		try {
			mAdapter = NfcAdapter.getDefaultAdapter(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true both when there is no adapter, including when the lookup threw, and when
		// NFC is switched off.
		if (mAdapter == null || !mAdapter.isEnabled()) {
			return true;
		}
		return false;
	}
	
	public static void gotoSetNfc(Context context, int requestCode) {
		Intent intentSetting = new Intent(Settings.ACTION_NFC_SETTINGS);
		try {
			// If no activity handles the settings action, a toast is shown instead of the
			// exception propagating.
			context.startActivity(intentSetting);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "nfc action not found");
		}
	}

	@SuppressLint("DefaultLocale")
	public static String toAmountString(float value){
		// Formats with the default locale, so 3.5f gives "3.50" but the decimal separator may
		// differ by locale.
		return String.format("%.2f", value);
	}

	/**
	 * get device model
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

}
