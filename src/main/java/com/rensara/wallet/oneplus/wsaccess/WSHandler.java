/*
 * Fans each result message out to every registered IWSTaskCallback on the thread of the Looper
 * given to the constructor. The message's what is the task code, one of the constants below, and
 * its obj is a JSON string that is parsed once into a BaseData and handed to every callback. Keys
 * play no part in delivery, so each callback must check the task code itself. Callbacks can be
 * added and removed by key at any time from any thread.
 */
package com.rensara.wallet.oneplus.wsaccess;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.wallet.oneplus.model.BaseData;
import com.elterix.common.util.JsonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WSHandler
 * 与WS交互结果异步回调处理
 *
 */

public class WSHandler extends Handler {

    /** APDU透传 */
    public static final int APDU_EXCHANGE = 1;
    /** select卡 */
    public static final int APDU_SELECT_AID = 2;
    /** 下电 */
    public static final int APDU_SHUTDOWN = 3;
    /** 卡列表查询 */
    public static final int WS_CARD_LIST_QUERY = 4;
    /** 卡切换 */
    public static final int WS_CARD_SWITCH = 5;
    /** 获取会话key */
    public static final int WS_GET_SESSION = 6;
    /** 插件管理 */
    public static final int WS_APPLET_MANAGER = 7;
    /** 卡personalization */
    public static final int WS_CARD_PERSO = 8;
    /** 卡topup */
    public static final int WS_CARD_TOPUP = 9;
    /** 卡信息查询 */
    public static final int WS_CARD_QUERY = 10;
    /** 获取CPLC */
    public static final int WS_GET_CPLC = 11;
    /** 检查是否支持 */
    public static final int WS_CHECK_SUPPORT_STATUS = 12;
    /** 判断实例是否存在 */
    public static final int WS_IS_INSTANCE_EXISTED = 13;
    /** 卡交易查询 */
    public static final int WS_TRANSQUERY_SE = 14;
    /** 卡重新建立连接 */
    public static final int WS_RECONNECT = 15;
    /** 发卡 */
    public static final int WS_ISSUE_CARD = 16;
    /** 主扫获取pay order number */
    public static final int WS_GET_PAY_ORDER = 17;
    /** 消费解析 */
    public static final int WS_CONSUME_PARSE = 18;
    /** 获取完整卡号 */
    public static final int WS_GET_FULL_CARD_NO=19;

    /**
     * Keyed by the caller's own identifier. As a ConcurrentHashMap it rejects a null key or
     * callback with NullPointerException, and its iteration tolerates a callback that removes
     * itself during delivery.
     */
    private ConcurrentHashMap<Object, IWSTaskCallback> mCallbackMap = new ConcurrentHashMap<Object, IWSTaskCallback>();

    public WSHandler(Looper looper) {
        super(looper);
    }

    /**
     * 添加回调，key已存在时不替换
     * @param key 回调标识
     * @param callback 回调
     */
    public void addCallback(Object key, IWSTaskCallback callback) {
        // The first registration wins: a second add with the same key keeps the old callback, so a
        // caller that needs to switch callbacks must remove the key first.
        if (!mCallbackMap.containsKey(key)) {
            Log.d("--WSN_WALLET--", "Callback map key[" + key + "] is added");
            mCallbackMap.put(key, callback);
        }
    }

    /**
     * 删除回调
     * @param key 回调标识
     */
    public void removeCallback(Object key) {
        if (mCallbackMap.containsKey(key)) {
            mCallbackMap.remove(key);
            Log.d("--WSN_WALLET--", "Callback map key[" + key + "] is removed");
        }else{
            Log.d("--WSN_WALLET--", "Callback map key[" + key + "] is not exist");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // An empty or null obj leaves baseData null, and the callbacks still run with null; an obj
        // that is not a String makes the cast throw.
        BaseData baseData = null;
        String result = (String)msg.obj;
        if (!TextUtils.isEmpty(result)) {
            baseData = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
        }

        // Every callback receives every message, in map order, whatever its key.
        Iterator<Map.Entry<Object, IWSTaskCallback>> iteratorCallback = mCallbackMap.entrySet().iterator();
        while (iteratorCallback.hasNext()) {
            Map.Entry<Object, IWSTaskCallback> entryCallback = iteratorCallback.next();
            if (entryCallback.getValue() != null) {
                entryCallback.getValue().onResult(msg.what, baseData);
            }
        }
    }
}
