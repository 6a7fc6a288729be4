/*
 * Prompts the user to turn NFC on. If NFC is off, a dialog offers the settings page or cancel; if
 * it is on, the screen closes at once. The instance is kept in a static field so other screens can
 * reach it. Back must be pressed twice within two seconds to leave.
 */
package com.rensara.wallet.oneplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.rensara.wallet.oneplus.utils.Utils;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.widget.ToastUtil;

public class NfcStatusActivity extends BaseActivity {
    public static Activity activity;
    private DialogCommon mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_nfc_setting;
    }

    @Override
    protected void initSubViews() {
        activity = this;
        // Tapping the root view brings the dialog back after it has been dismissed.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        if (Utils.checkNFCDisable(this)) {
            showDialog();
        } else {
            finish();
        }
    }

    /**
     * True during the two-second window after a first back press; mRunnable clears it when the
     * window ends.
     */
    private boolean mHasExit;

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mHasExit = false;
        }
    };

    /**
     * Used only to schedule and remove mRunnable; it handles no messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 判断用户是否点击了"返回键"
            if (!mHasExit) {
                mHasExit = true;
                ToastUtil.showToast(getApplicationContext(), getString(R.string.toast_exit_app));
                mHandler.postDelayed(mRunnable, 2000);

            } else {

                // On a second press inside the window, the pending reset is removed so it cannot
                // fire later. CLEAR_TOP returns to an existing CardListActivity, with the exit
                // extra, and clears the screens above it.
                mHasExit = false;
                mHandler.removeCallbacks(mRunnable);
                Intent intent = new Intent();
                intent.setClass(this, CardListActivity.class);
                intent.putExtra("exit", "exit");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (LoadingActivity.activity != null) {
                    LoadingActivity.activity.finish();
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //显示Dialog
    private void showDialog() {
        // The dialog is built once and reused. The isShowing check below stops repeated calls,
        // from initSubViews or the root tap, from showing it twice.
        if (mDialog == null) {
            mDialog = new DialogCommon(this, new DialogCommon.OnViewClickListener() {

                @Override
                public void onContentClick(View v) {
                }

                @Override
                public void onConfirmClick(View v) {
                    // Opens the NFC settings through Utils with argument 0; the dialog and this
                    // screen are left as they are.
                    Utils.gotoSetNfc(NfcStatusActivity.this,0);
                }

                @Override
                public void onCancelClick(View v) {
                    // Cancel closes LoadingActivity through its static field, where it was
                    // started, as well as this screen.
                    if (LoadingActivity.activity != null) {
                        LoadingActivity.activity.finish();
                    }
                    NfcStatusActivity.this.finish();
                }

                @Override
                public void dialogDismiss() {
                }

            });
        }
        if (!mDialog.isShowing()) {
            mDialog.setContent(R.string.dialog_toast_nfc_disable);
            mDialog.show();
        }
    }

}
