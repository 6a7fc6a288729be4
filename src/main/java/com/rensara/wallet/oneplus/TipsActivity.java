package com.rensara.wallet.oneplus;

import android.view.View;
import android.widget.CheckBox;

import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.utils.ActivityHelper;

/**
 * Warm tips, shown once the start's checks pass, leading to the card list; skipped for good once
 * "don't remind me" is ticked.
 */
public class TipsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.v_activity_warm_dialog;
    }

    @Override
    protected void initSubViews() {
        if (InitParams.getNeverMind(this)) {
            gotoCardList();
            return;
        }
        setTitle(R.string.title_never_mind);
        final CheckBox neverMind = (CheckBox) findViewById(R.id.checkbox);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (neverMind.isChecked()) {
                    InitParams.setNeverMind(TipsActivity.this);
                }
                gotoCardList();
            }
        });
    }

    private void gotoCardList() {
        InitParams.setIsFirstUse(this);
        ActivityHelper.startActivity(this, CardListActivity.class, null, true);
        finish();
    }
}
