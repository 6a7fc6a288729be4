/*
 * Shows a consume notice built from the balance and amount passed in the intent extras, then gives
 * a short two-pulse vibration; a click closes the screen.
 */
package com.rensara.wallet.oneplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

public class ConsumeInfoActivity extends BaseActivity {
    private TextView mContent;

    protected int getLayoutId() {
        return R.layout.v_common_dialog_consume;
    }

    @Override
    protected void initSubViews() {
        mContent = (TextView) findViewById(R.id.content);

        Bundle data = getIntent().getExtras();
        final String aid = data.getString("EXTRA_AID");
        final int balance = data.getInt("EXTRA_BALANCE");
        final int amount = data.getInt("EXTRA_AMOUNT");
        // The AID is read and passed along, but refreshView renders only the balance and amount
        // through the base class.
        refreshView(aid, balance, amount);
    }

    void refreshView(String aid, int balance, int amount) {
        super.refreshView(mContent, balance, amount);

        vibrate();
    }

    private void vibrate() {
        try {
            final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Android reads this as 100 ms wait, 150 ms on, 150 ms off, 200 ms on; the repeat
            // index -1 plays it once.
            long[] pattern = {100, 150, 150, 200};
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        finish();
    }

}
