/*
 * On the default-card-emulation-change action, starts the service bound to the NFCRouteService
 * action within this app's package; every other action is only logged.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.utils.Utils;

public class TapAndPayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Utils.log("TapAndPayReceiver---------------------action:" + intent.getAction());
        if (intent.getAction().equals("com.android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT_EXT")) {
            Utils.log("++++++++++++++++action:" + intent.getAction());
            Intent serviceIntent = new Intent("com.nxp.wallet.oneplus.auxiliary.NFCRouteService");
            serviceIntent.setPackage(DeviceUtil.getInstance().getPackageName(context));
            // The application context is used so the start does not depend on the receiver's
            // short-lived context.
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
