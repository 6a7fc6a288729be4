/*
 * Runs one card switch per start command and then stops itself. cardSwitch is called synchronously
 * with a fixed AID, and WalletApplication.isSwitchPass records whether the reply's result_code was
 * "0". TapPayActivity is then opened, and message 5001 is posted so the static handler stops the
 * service through the same action string that TapAndPayReceiver uses to start it.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.rensara.wallet.oneplus.TapPayActivity;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.wsaccess.WSTask;
import com.elterix.common.util.JsonUtil;

public class NFCRouteService extends Service {

    /**
     * Static handler bound to the looper of the thread that loads this class; message 5001 is its
     * only case.
     */
    private static Handler mHandler_other = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5001:
                    Intent serviceIntent = new Intent("com.nxp.wallet.oneplus.auxiliary.NFCRouteService");
                    // Setting the package turns the action intent into one the platform accepts
                    // for stopService, since implicit service intents are refused from Android
                    // 5.0.
                    serviceIntent.setPackage(WalletApplication.getInstance().getPackageName());
                    LogUtil.log("NFCRouteService service have stoped itself ,please wait a moment 1");
                    WalletApplication.getInstance().stopService(serviceIntent);
                    LogUtil.log("NFCRouteService service have stoped itself ,please wait a moment ");
                    break;
            }
        }
    };
    private String TAG = "NFCRouteService";

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(TAG + "----onBind()---");
        // Binding is not supported; clients can only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.log(TAG + "----onCreate()---");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.log(TAG + "----onDestroy()---");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(TAG + "---onStartCommand()---");
        // onStartCommand runs on the main thread, so the whole switch, including the cardSwitch
        // call, blocks it until it returns.
        executeSwitchCard();
        // NOT_STICKY: if the process is killed, the service is not restarted until the next
        // explicit start.
        return START_NOT_STICKY;
    }

    private void executeSwitchCard() {
        boolean isPass = true;
        String res = WSTask.getInstance().cardSwitch("A00000033301010600030800005A5954", true);
        LogUtil.log("switch res :" + res);
        BaseData baseData = null;
        if (!TextUtils.isEmpty(res)) {
            baseData = JsonUtil.getInstance().deSerializeString(res, BaseData.class);
        }
        // The switch passes only when the reply is non-empty, deserializes to BaseData and has
        // result_code "0". An empty reply, an unparsable one or any other code gives false.
        if ((baseData == null || !baseData.result_code.equals("0"))) {
            isPass = false;
        }
        // The static flag is set before TapPayActivity is started, so the activity reads this
        // run's result.
        WalletApplication.isSwitchPass = isPass;
        startDialog();
        // The stop is queued on the handler rather than done inline, so it runs after this start
        // command returns.
        mHandler_other.obtainMessage(5001).sendToTarget();
    }

    public void startDialog() {
        Intent intent = new Intent(getApplicationContext(), TapPayActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(intent);
    }

}
