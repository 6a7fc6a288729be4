/*
 * Shows a notice about switching card payment to this wallet, then vibrates once. The message
 * reports success if WalletApplication.isSwitchPass is set. Otherwise it reports success only if
 * the secure setting for the default NFC payment component names this app's PaymentServiceSE, and
 * failure if it does not.
 */
package com.rensara.wallet.oneplus;

import android.app.Service;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

public class TapPayActivity extends BaseActivity {

    TextView textView,title;
    @Override
    protected int getLayoutId() {
        return R.layout.v_common_dialog_consume;
    }

    @Override
    protected void initSubViews() {
        textView = (TextView) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        title.setText("切卡提醒");
        if (WalletApplication.isSwitchPass){
            textView.setText("刷卡状态已转换到雪球钱包");
        }else {
            // Read only when the flag is false. A missing setting gives null, which fails the
            // equals test and yields the failure text.
            String defaultComponent = Settings.Secure.getString(getContentResolver(),"nfc_payment_default_component");
            //判断当前默认支付组件是否为雪球钱包
            if ("com.rensara.wallet.oneplus/com.rensara.wallet.oneplus.auxiliary.PaymentServiceSE".equals(defaultComponent)){
                textView.setText("刷卡状态已转换到雪球钱包");
            }else {
                textView.setText("刷卡状态转换到雪球钱包失败");
            }
        }
        vibrate();
    }

    private void vibrate(){
        try{
            Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
            long [] pattern = {100,150,150,200}; // 停止 开启 停止 开启
            // Any exception from the vibrator is printed and ignored, so the notice still shows.
            vibrator.vibrate(pattern,-1);  //-1 表示不重复
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onClick(View v) {
        finish();

    }

}
