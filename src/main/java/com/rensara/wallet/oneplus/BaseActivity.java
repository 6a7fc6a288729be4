/*
 * Base for the app's activities: onCreate fixes the order setContentView, custom action bar, then
 * the subclass's initSubViews, so subclasses can call setTitle from initSubViews. While resumed,
 * each activity listens for NFC adapter state changes, opening NfcStatusActivity when NFC turns
 * off and closing it when NFC comes back on. A flag on WalletApplication gates that redirect;
 * onResume turns it on and setOnePlusRF turns it off. Helpers build request headers, map error
 * codes to strings, and show toasts and a balance dialog.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oem.os.OnePlusNfcManager;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.rensara.wallet.oneplus.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有Activity继承的基类
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Points to the activity last created or resumed, since onCreate and onResume both assign it;
     * nothing here clears it.
     */
    public static BaseActivity sigle = null;
    private String TAG = "--" + BaseActivity.class.getSimpleName() + "-- ";

    /**
     * Stays empty until a subclass calls initErrMsg.
     */
    protected HashMap<String, String> mapErrorMsg = new HashMap<String, String>();

    /**
     * Created once on first registration and reused across resume cycles; registered in onResume
     * and unregistered in onPause.
     */
    private BroadcastReceiver mNfcStateReceiver;

    private boolean RF_SWITCH = true;
    private String SPID_USING;

    public String getSPID_USING() {
        return SPID_USING;
    }

    public void setSPID_USING(String SPID_USING) {
        this.SPID_USING = SPID_USING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sigle = this;
        setSPID_USING("YOUR_SPID");
        setContentView(getLayoutId());
        // Order matters: initSubViews runs last so the custom title view already exists when
        // subclasses call setTitle.
        setCustomActionBar();
        initSubViews();
    }

    /**
     * 禁止启动nfc跳转对话框
     */
    protected void disableLaunchNFCDialog() {
        // Lasts until the next onResume, which turns the check back on.
        WalletApplication.getInstance().setNFCDialogEnable(false);
    }

    /**
     * 使能启动nfc跳转对话框检测
     */
    protected void enableLaunchNFCDialog() {
        WalletApplication.getInstance().setNFCDialogEnable(true);
    }

    protected void initErrMsg() {
        // Fills mapErrorMsg with nine codes, 430001 through 430009, each mapped to its localized
        // string resource; calling it again just overwrites the same keys.
        mapErrorMsg.put("430001", getString(R.string.bj_err_msg_1));
        mapErrorMsg.put("430002", getString(R.string.bj_err_msg_2));
        mapErrorMsg.put("430003", getString(R.string.bj_err_msg_3));
        mapErrorMsg.put("430004", getString(R.string.bj_err_msg_4));
        mapErrorMsg.put("430005", getString(R.string.bj_err_msg_5));
        mapErrorMsg.put("430006", getString(R.string.bj_err_msg_6));
        mapErrorMsg.put("430007", getString(R.string.bj_err_msg_7));
        mapErrorMsg.put("430008", getString(R.string.bj_err_msg_8));
        mapErrorMsg.put("430009", getString(R.string.bj_err_msg_9));
    }

    /**
     * 标题栏
     */
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Relies on the custom view installed by setCustomActionBar; with no action bar the
            // title is not shown at all.
            View actionBarView = actionBar.getCustomView();
            TextView textView = (TextView) actionBarView.findViewById(android.R.id.title);
            textView.setText(title);
        }
    }

    protected abstract int getLayoutId();

    /**
     * 组装 spid cplc信息
     */
    public HashMap<String, String> makeRequestHeader() {
        // Anonymous HashMap subclass whose initializer block adds the two header values; the SPID
        // comes from SPID_USING, set in onCreate, and the CPLC from InitParams.
        return new HashMap<String, String>() {
            {
                put("x-snbps-spid", getSPID_USING());
                put("x-snbps-cplc", InitParams.getCplc(WalletApplication.getInstance()));
            }
        };
    }

    /**
     * Get the top activity packagename ,if current process is top
     */
    public String getTopPackageName() {
        String packageName;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Inspects only the most recent task; returns this app's package name when one of its
        // activities is on top, otherwise null.
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        if ((packageName = cn.getPackageName()) != null && packageName.equals(getPackageName())) {
            return packageName;
        }

        return null;
    }

    /**
     * 对话框
     */
    public void consume(Bundle bundle) {
        View view = LayoutInflater.from(this).inflate(R.layout.v_common_dialog_consume, null);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_single);
        TextView tv_content = (TextView) view.findViewById(R.id.content);
        // Custom dialog style with a transparent background and its own window animation; the
        // confirm button only dismisses it.
        final Dialog dialog = new Dialog(this, R.style.Dialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setContentView(view);
        dialog.show();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Bundle.getInt returns 0 for a missing key, so absent extras show zero amounts.
        this.refreshView(tv_content, bundle.getInt("EXTRA_BALANCE"), bundle.getInt("EXTRA_AMOUNT"));
    }

    void refreshView(TextView mcontent, int balance, int amount) {
        // Values arrive in hundredths: an amount of 1250 becomes 12.5f before formatting, and a
        // balance of 300 becomes 3.0f.
        String formatAmount = Utils.toAmountString(amount / 100f);
        String formatBalance = Utils.toAmountString(balance / 100f);
        // The formatted string resource is parsed as HTML, so markup in it is rendered in the
        // dialog text.
        mcontent.setText(Html.fromHtml(getString(R.string.v_common_content_balance, formatAmount, formatBalance)));
    }

    /**
     * 标题栏
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(this.getText(titleId));
    }

    /**
     * 设置自定义标题栏
     */
    private void setCustomActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Builds the bar from R.layout.action_bar and lets the overridable left and right
            // hooks configure its buttons before it is attached.
            View actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
            View btn_back = actionBarView.findViewById(R.id.title_bar_left_view);
            ImageView btn_back_icon = (ImageView) actionBarView.findViewById(R.id.btn_left_icon);
            TextView btn_back_text = (TextView) actionBarView.findViewById(R.id.btn_left_text);
            View btn_option = actionBarView.findViewById(R.id.title_bar_right_view);
            ImageView btn_right_icon = (ImageView) actionBarView.findViewById(R.id.btn_right_icon);
            TextView btn_right_text = (TextView) actionBarView.findViewById(R.id.btn_right_text);
            setTitleBarLeftView(btn_back, btn_back_icon, btn_back_text);
            setTitleBarRightView(btn_option, btn_right_icon, btn_right_text);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            actionBar.setCustomView(actionBarView, lp);
            actionBar.setDisplayShowHomeEnabled(false);
            // setDisplayOptions replaces all flags with DISPLAY_SHOW_CUSTOM, hiding the default
            // title and home, so only the custom view shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
        }

    }

    /**
     * 注册广播
     */
    @SuppressLint("InlinedApi")
    protected void registerReceiver() {
        if (mNfcStateReceiver == null) {
            mNfcStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                    switch (state) {
                        case NfcAdapter.STATE_OFF:
                            LogUtil.log(TAG + "NfcAdapter.STATE_OFF");
                            // NfcStatusActivity never launches itself, and setOnePlusRF can
                            // suppress the launch by clearing the application flag.
                            if (!(BaseActivity.this instanceof NfcStatusActivity) && WalletApplication.getInstance().isNFCDialogEnable())
                                startActivity(new Intent(BaseActivity.this, NfcStatusActivity.class));
                            break;
                        case NfcAdapter.STATE_ON:
                            LogUtil.log(TAG + "NfcAdapter.STATE_ON");
                            // Subscribers on the default EventBus get an EventMessage with code
                            // 260 when NFC turns on; an open NfcStatusActivity then closes itself.
                            EventBus.getDefault().post(new EventMessage(260));
                            if (BaseActivity.this instanceof NfcStatusActivity) {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        registerReceiver(mNfcStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sigle = this;
        // Resets the flag that setOnePlusRF may have cleared, so an NFC-off broadcast opens
        // NfcStatusActivity again.
        enableLaunchNFCDialog();
        MobclickAgent.onResume(this);
        //注册广播
        registerReceiver();
        // Covers NFC being switched back on while NfcStatusActivity was not listening: if NFC is
        // no longer disabled, the status screen closes on resume.
        if (this instanceof NfcStatusActivity && !Utils.checkNFCDisable(getApplicationContext()))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (mNfcStateReceiver != null)
            unregisterReceiver(mNfcStateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity and still passes the item on to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * show toast become from thread or UIthread
     */
    public void showToast(CharSequence text) {
        ToastUtil.showToastOnUIThread(this, text);
    }

    /**
     * 显示网络错误信息
     */
    void showNetworkDisableToast() {
        // Picks the message by current connectivity: with no network it reports the network as
        // disabled, otherwise it treats the failure as a timeout.
        if (!Utils.checkNetworkEnable(this)) {
            showToast(getString(R.string.toast_network_disable));
        } else {
            showToast(getString(R.string.toast_network_time_out));
        }
    }

    /**
     * show toast become from thread or UIthread
     */
    public void showToast(int textId) {
        showToast(this.getText(textId));
    }

    protected abstract void initSubViews();

    /**
     * Default left button shows only the icon, and a tap finishes the activity; subclasses
     * override this to change it.
     */
    protected void setTitleBarLeftView(View parent, ImageView icon, TextView textView) {
        textView.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setTitleBarRightView(View parent, ImageView icon, TextView textView) {
        // The default right button is hidden entirely; subclasses that need it override this.
        parent.setVisibility(View.GONE);
    }

    /**
     * set oneplus rf
     */
    protected boolean setOnePlusRF(String instanceId) {
        // Returns true only when the named system service is available, instanceId matches one of
        // the three known IDs and setCardType does not throw.
        boolean isSupportRF = false;
        if (!RF_SWITCH) {
            LogUtil.log(String.format("oneplus nfc service RF_SWITCHL:%s", RF_SWITCH));
            return false;
        }
        OnePlusNfcManager mOneplusNfcManager = (OnePlusNfcManager) WalletApplication.getInstance().getSystemService("oneplus_nfc_service");
        if (mOneplusNfcManager == null) {
            LogUtil.log("oneplus nfc service is not running !!");
            return false;
        }
        // The NFC-off redirect is turned off once the service is found, before the card type is
        // set. It stays off even if the result is false, until the next onResume.
        disableLaunchNFCDialog();

        isSupportRF = true;
        try {
            LogUtil.log("oneplus nfc service setNfcConfig !!");
            // Each recognized instance ID selects one card type string; any other ID sets nothing
            // and makes the method return false.
            if ("9156000014010001".equals(instanceId))
                mOneplusNfcManager.setCardType("BeiJingBaShi");
            else if ("535A542E57414C4C45542E454E56".equals(instanceId))
                mOneplusNfcManager.setCardType("ShenZhenTong");
            else if ("5943542E55534552".equals(instanceId))
                mOneplusNfcManager.setCardType("YangChengTong");
            else isSupportRF = false;
        } catch (Exception e) {
            isSupportRF = false;
            LogUtil.log(String.format("oneplus nfc setNfcConfig exception:%s", e.toString()));
        }

        return isSupportRF;
    }

}
