/*
 * Hosts the secure-element access binder as an Android service. Binding with the matching action
 * returns the process-wide SeService singleton, which clients then use to list and open SeDevice
 * objects. The lifecycle callbacks only log and defer to the base Service.
 */
package com.elterix.access;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensara.wallet.oneplus.task.log.LogUtil;

public class AccessService extends Service{
    private static final String TAG = "AccessService";
    private static final String ACCESS_SERVICE = "com.elterix.access.AccessService";

    public AccessService() {

    }

    @Override
    public void onCreate() {
        LogUtil.log("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.log("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log("onBind");
        IBinder binder = null;

        // Only an intent whose action equals ACCESS_SERVICE gets the binder. Any other action logs
        // an error and returns null, so that bind is not served.
        if (ACCESS_SERVICE.equals(intent.getAction())) {
            binder = SeService.getInstance();
        } else {
            LogUtil.loge(TAG, "onBind, unknown action");
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log("onUnbind");
        return super.onUnbind(intent);
    }
}
