/*
 * Startup screen: when NFC is off it opens the NFC status screen once, and when NFC is on it waits
 * 1.5 seconds and then runs the CPLC check through WSSpecUtil. A successful check opens the tips
 * screen; a failure shows a toast with the result code and message. Either outcome finishes this
 * activity.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.Utils;
import com.rensara.wallet.oneplus.widget.ToastUtil;
import com.rensara.wallet.oneplus.wsaccess.WSSpecUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("InflateParams")
public class LoadingActivity extends BaseActivity {
    private String TAG = "--" + LoadingActivity.class.getSimpleName() + "-- ";
    /**
     * Guards the delayed start so that repeated onResume calls schedule the CPLC check only once
     * per instance.
     */
    private boolean goon = true;
    /**
     * Zero only before the first initStart, so the NFC status screen is launched at most once per
     * instance.
     */
    private int count = 0;
    /**
     * Holds the latest created instance; onDestroy clears it only if it still points to this one,
     * so a newer instance is kept.
     */
    public static Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void initSubViews() {
        activity = this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending start message so gotoNext cannot run after the activity is destroyed.
        mHandler.removeMessages(1);
        MobclickAgent.onPause(this);
        if (activity == this) activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(TAG + "loadingActivity onResume ====");
        initStart();
        // The check waits until NFC is enabled. If it was off on the first resume, it is scheduled
        // on a later resume once NFC reads as enabled.
        if (!Utils.checkNFCDisable(getApplicationContext()) && goon) {
            goon = false;
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
        MobclickAgent.onResume(this);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    gotoNext();
                    break;
                default:
                    break;
            }
        }

    };

    private void gotoNext() {
        checkCplc();
    }

    private void checkCplc() {
        WSSpecUtil.getInstacne().setOnListener(new WSSpecUtil.OnListener() {

            @Override
            public void onSucesss(String result) {
                ActivityHelper.startActivity(LoadingActivity.this, TipsActivity.class, null, true);
                LoadingActivity.this.finish();
            }

            @Override
            public void onFailed(String result_code, String result_msg) {
                // Result code "-2" selects the NFC-id failure text; every other code selects the
                // CPLC failure text. Both append the code and message.
                if ("-2".equals(result_code)) {
                    ToastUtil.showToast(WalletApplication.getInstance(), getString(R.string.loading_getnfcid_failure_string) + "[" + result_code + "]" + result_msg, Gravity.BOTTOM);
                } else {
                    ToastUtil.showToast(WalletApplication.getInstance(), getString(R.string.loading_getcplc_failure_string) + "[" + result_code + "]" + result_msg, Gravity.BOTTOM);
                }
                LoadingActivity.this.finish();
            }
        }).checkCplc();
    }


    private void initStart() {
        if (Utils.checkNFCDisable(this)) { // NFC 设置初始化
            if (count == 0) {
                Utils.log(TAG + "loadingActivity show NFC DIALOG ====");
                startActivity(new Intent(this, NfcStatusActivity.class));
            }
        }
        // Set after the first call whatever the NFC state, so returning from the NFC screen with
        // NFC still off does not reopen it.
        count = 1;
    }
}
