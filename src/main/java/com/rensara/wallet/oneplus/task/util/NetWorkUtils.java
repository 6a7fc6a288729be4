/*
 * Answers connectivity questions for the UI: whether a network is usable, which kind is up and
 * whether NFC is off; it can also open the system NFC settings. The network checks query
 * ConnectivityManager on each call, and the availability checks can show a toast when the answer
 * is negative.
 */
package com.rensara.wallet.oneplus.task.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.nfc.NfcAdapter;

import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.widget.ToastUtil;

public class NetWorkUtils {
    public static boolean checkNetworkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // All three conditions must hold; with no active network info the method shows a toast and
        // returns false.
        if (info != null && info.isConnected() && info.getState() == State.CONNECTED) {
            return true;
        }
        ToastUtil.showToast(context, context.getString(R.string.toast_network_disable));
        return false;
    }

    public static boolean checkNetworkEnable(Context context, boolean displayAlert) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getState() == State.CONNECTED) {
            return true;
        }
        // Same check as above, but the toast appears only when displayAlert is true.
        if (displayAlert) {
            ToastUtil.showToast(context, context.getString(R.string.toast_network_disable));
        }
        return false;
    }

    /**
     * @return 1 for wifi, 2 for mobile, 0 for none
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        State mobile = mobileInfo == null ? null : mobileInfo.getState();
        State wifi = wifiInfo == null ? null : wifiInfo.getState();
        // Wi-Fi wins when both are up, and a connecting state counts as available; a missing
        // NetworkInfo for a type is treated as that type being down.
        if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
            return 1;
        } else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
            return 2;
        } else {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static boolean checkNFCDisable(Context context) {
        NfcAdapter nfcAdapter = null;
        // A failure to get the adapter is printed and treated like a device without NFC.
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True means NFC is unusable: there is no adapter or it is switched off.
        return nfcAdapter == null || !nfcAdapter.isEnabled();

    }

    /**
     * Go to set NFC setting
     */
    public static void gotoSetNfc(Context activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        // When no screen handles the settings action, a toast is shown instead of the exception
        // propagating.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(activity, "nfc action not found");
        }
    }
}
