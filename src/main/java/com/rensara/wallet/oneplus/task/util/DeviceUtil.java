/*
 * Gathers device and app facts through one shared instance, while the storage, dialer and keyboard
 * helpers are static. The model and the IMEI come from Utils; the rest come straight from the
 * Android platform.
 */
package com.rensara.wallet.oneplus.task.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rensara.wallet.oneplus.utils.Utils;

/**
 * What the app reads of the phone, and the dialer and keyboard.
 */
public class DeviceUtil {
    private static final DeviceUtil instance = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return instance;
    }

    public String getDeviceModel() {
        return Utils.getDeviceModel();
    }

    public String getDeviceVendor() {
        return Build.MANUFACTURER;
    }

    /** the IMEI */
    public String getDeviceId(Context context) {
        return Utils.getImei(context);
    }

    /** the app's version code, 0 when it can't be read */
    public int getVersionCode(Context context) {
        try {
            // Looks up the app's own package with no extra flags, so the value is the installed
            // build's code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** the free bytes of the storage downloads go to */
    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts the bytes available to this app at the moment of the call, which can be less than
        // the total free space.
        return stat.getAvailableBytes();
    }

    /** opens the dialer with the number */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer and places no call; NEW_TASK lets a
        // context that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no dialer installed the trace is printed and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    public static void hideSoftKeyBoard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to the window that owns the
        // keyboard.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
