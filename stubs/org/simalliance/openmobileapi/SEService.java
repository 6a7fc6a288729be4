// Stand-in for the SIMalliance Open Mobile API, the phone's secure element (a device): one reader,
// "eSE1", whose applets answer from the card-image file that the system property
// "wallet.se.image" names (stubs/card-image.json when unset). See CardImage.
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    public SEService(Context context, CallBack callBack) {
        callBack.serviceConnected(this);
    }

    public Reader[] getReaders() {
        return new Reader[]{new Reader()};
    }

    public void shutdown() {
    }
}
