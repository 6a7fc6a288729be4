/*
 * Shows the outcome of a top-up. The order number, amount and balance are read from the launching
 * intent and written into text views, and the confirm button closes the screen. Amounts arrive as
 * integers in hundredths and are rendered through getAmount, while the status line is set from a
 * fixed string resource.
 */
package com.rensara.wallet.oneplus;

import android.view.View;
import android.widget.TextView;

import com.rensara.wallet.oneplus.utils.Utils;

public class TopupResultActivity extends BaseActivity {
    public static final String EXTRA_ORDER_NO = "EXTRA_ORDER_NO";
    public static final String EXTRA_MONEY = "EXTRA_MONEY";
    public static final String EXTRA_BALANCE = "EXTRA_BALANCE";
    public static final String EXTRA_STATUS = "EXTRA_STATUS";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_result;
    }

    @Override
    protected void initSubViews() {
        setTitle(getString(R.string.topup_result_page_title));
        setValue(R.id.orderNo, getIntent().getStringExtra(EXTRA_ORDER_NO));
        setValue(R.id.money, getAmount(getIntent().getIntExtra(EXTRA_MONEY, 0)));
        setValue(R.id.money_balance, getAmount(getIntent().getIntExtra(EXTRA_BALANCE, 0)));
        setValue(R.id.status, getString(R.string.card_inventory_result_success));

        // 确定
        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setValue(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private String getAmount(int amount) {
        // Dividing by 100f gives the yuan value, so 1234 becomes 12.34f, and a missing extra
        // defaults to 0, giving 0f; the formatted text then gets the 元 suffix.
        return Utils.toAmountString(amount / 100f) + "元";
    }
}
