package com.rensara.wallet.oneplus.event;

import android.os.Bundle;

/**
 * An EventBus event: its code (256 consume, 257 default card changed, 258 card issued, 259
 * topped up, 260 NFC on, 261/262 mobile number for the external issue / the top-up) and data.
 */
public class EventMessage {
    public int code;
    public Bundle bundle;

    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }
}
