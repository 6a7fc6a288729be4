/*
 * Receives broadcasts and ignores them: onReceive is empty and TAG is never read.
 */
package com.rensara.wallet.oneplus.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NFCStateChangedReceiver extends BroadcastReceiver{
    String TAG = "NFCStateChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
