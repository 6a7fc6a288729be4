/*
 * Logs the action of each broadcast it gets and does nothing more; extras are never read.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensara.wallet.oneplus.task.log.LogUtil;

public class TransactionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("TransactionReceiver-->" + intent.getAction());
    }
}
