/*
 * Holds one screen-bright wake lock: notAllowDim acquires it and allowDim releases it, and both do
 * nothing if the lock could not be created.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.content.Context;
import android.os.PowerManager;

public class ScreenControl {
    
    private PowerManager.WakeLock mWakeLock;
    
    public ScreenControl(Context context) {
        try {
            PowerManager pManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            // ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen stays on
            // a while afterwards. Any failure here leaves mWakeLock null.
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    this.getClass().getCanonicalName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void notAllowDim() {
        if (mWakeLock != null) {
            // Wake locks count references by default, so each notAllowDim needs its own allowDim
            // before the screen may dim.
            mWakeLock.acquire();
        }
    }
    
    public void allowDim() {
        // The isHeld check skips release on a lock that is not held, because releasing an unheld
        // counted lock throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
