/*
 * Watches transaction broadcasts and turns those from one exact source into a consumption notice.
 * It hex-encodes the AID and data extras and hands them to WSOperateUtil.parseConsume. The JSON
 * reply is filtered to trans_type "2", checked in sendBroadcast, and written to the cached
 * balance. It is then shown either to the foreground BaseActivity, together with an EventBus
 * message of code 256, or in a newly started ConsumeInfoActivity.
 */
package com.rensara.wallet.oneplus.auxiliary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.wallet.oneplus.BaseActivity;
import com.rensara.wallet.oneplus.ConsumeInfoActivity;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.ByteHelperUtil;
import com.rensara.wallet.oneplus.utils.CardinfoUtils;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeReceiver extends BroadcastReceiver {

    /**
     * Keys for the card id, amount and balance in the Bundle given to BaseActivity.consume, the
     * EventBus message and ConsumeInfoActivity.
     */
    public final static String EXTRA_AID = "EXTRA_AID";
    public final static String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    public final static String EXTRA_BALANCE = "EXTRA_BALANCE";

    public static String TAG = "ConsumeReceiver";

    /**
     * Suffix for the analytics event name: for an instance id X the event sent is "XPAY".
     */
    private final String EVENT = "PAY";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtil.log(TAG, "action:" + intent.getAction());
        // A missing or empty source extra ends handling here; only an exact match of the string
        // below leads to parsing.
        String source = intent.getStringExtra("com.nxp.extra.SOURCE");
        if (!ValueUtil.isEmpty(source)) {
            if ("com.nxp.smart_mx.ID".equals(source)) {
                parseConsumeInfo(context, intent);
            }
        }

    }

    /**
     * 解析交易信息
     *
     * @param context :上下文
     * @param intent
     */
    private void parseConsumeInfo(final Context context, Intent intent) {
        LogUtil.log(TAG, " begin parse data from bottomLayer ");
        // Both extras must be present; if either is missing, nothing after the start log happens
        // and no one is told.
        byte[] aid = intent.getByteArrayExtra("com.nxp.extra.AID");
        byte[] data = intent.getByteArrayExtra("com.nxp.extra.DATA");
        if (aid != null && data != null) {
            // Both the instance id and the payload reach parseConsume as hex text, not as raw
            // bytes.
            String instanceId = ByteHelperUtil.toHexString(aid);
            String tlvData = ByteHelperUtil.toHexString(data);
            // The event is counted before parsing, so transactions that later fail to parse or are
            // filtered out are still counted.
            MobclickAgent.onEvent(context, instanceId + EVENT);
            // Only the data argument of onSuccess is read; result and msg are ignored.
            WSOperateUtil.parseConsume(instanceId, tlvData, new WSOperateUtil.OnWSOperatorListener() {
                @Override
                public void onSuccess(int commandCode, String result, String data, String msg) {
                    try {
                        // opt* getters give defaults for missing keys: 0 for the numbers and an
                        // empty string for the texts. An absent field is therefore rejected in
                        // sendBroadcast instead of throwing. Malformed JSON goes to the catch and
                        // the transaction is dropped.
                        JSONObject tmp_jsonObject = new JSONObject(data);
                        String instance_id = tmp_jsonObject.optString("instance_id");
                        int amount = tmp_jsonObject.optInt("amount", 0);
                        int balance = tmp_jsonObject.optInt("balance", 0);
                        String currency = tmp_jsonObject.optString("currency");
                        String transactionType = tmp_jsonObject.optString("trans_type");
                        // Only type "2" goes on; every other type is parsed and then silently
                        // dropped.
                        if ("2".equals(transactionType)) {
                            sendBroadcast(context, instance_id, amount, balance, currency, transactionType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String result_code, String result_msg) {
                    // A parse failure is only logged; no screen or event reports it.
                    LogUtil.log("消费解析失败==>[" + result_code + "]" + result_msg);
                }
            });
        }
    }


    /**
     * 发送消费广播
     *
     * @param context
     * @param instance_id
     * @param amount
     */
    private void sendBroadcast(Context context, String instance_id, int amount, int balance, String currency, String transType) {
        // Rejects an empty id, currency or type and any amount of zero or below. Balance is not
        // checked, so a balance of 0 passes. Currency must be present but is not put into the
        // Bundle.
        if (ValueUtil.isEmpty(instance_id) || amount <= 0 || ValueUtil.isEmpty(currency) || ValueUtil.isEmpty(transType)) {
            LogUtil.log(TAG, " send broadcast failure " + "because of cardId or amount is 0 or " + "balance is 0 " + "or currency is null or transType is null ");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_AID, instance_id);
            bundle.putInt(EXTRA_AMOUNT, amount);
            bundle.putInt(EXTRA_BALANCE, balance);

            // The cached balance is updated before the display choice, so it changes on both
            // paths.
            CardinfoUtils.refreshBalance(instance_id, balance);
            // A non-null BaseActivity.sigle with a top package name counts as the app being in
            // front. The bundle then goes straight to that activity and to EventBus subscribers;
            // otherwise a new activity is launched.
            if (BaseActivity.sigle != null && BaseActivity.sigle.getTopPackageName() != null) {
                BaseActivity.sigle.consume(bundle);
                EventBus.getDefault().post(new EventMessage(256, bundle));
            } else {
                Intent intent = new Intent(context, ConsumeInfoActivity.class);
                intent.putExtras(bundle);
                // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
                // removes activities above an existing ConsumeInfoActivity in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

        }
    }
}
