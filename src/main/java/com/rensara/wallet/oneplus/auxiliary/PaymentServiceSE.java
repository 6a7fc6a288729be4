/*
 * Off-host APDU service whose onBind returns null, so it offers no binder to callers.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.content.Intent;
import android.nfc.cardemulation.OffHostApduService;
import android.os.IBinder;

public class PaymentServiceSE extends OffHostApduService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
