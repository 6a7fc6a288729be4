/*
 * 类描述：把钱包服务提供方的各个接口调用包装成任务，以进程内单例提供。 Each asynchronous method builds its JSON parameters on the
 * calling thread, runs the remote call on a three-thread pool, and posts the raw reply to a
 * handler bound to the main looper, tagged with a WSHandler message code. Callers get results
 * through callbacks registered on that handler by key. The sync overloads instead call the
 * provider directly on the caller's thread and return the reply, while their async branch
 * delegates to the async method and returns null.
 */
package com.rensara.wallet.oneplus.wsaccess;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.business.common.SnowballService;
import com.elterix.common.util.ValueUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 接口访问类 功能详细描述： 在进行接口访问时，建议都放到子线程中执行
 */
public class WSTask {

    /**
     * The tag starts with a space, so log lines carry " WSTask".
     */
    private static final String TAG = " WSTask";
    /** 返回成功码 */
    public static final String WS_RETURN_SUCCESS = "0";

    /** 创建dmsd */
    private static final String APPLET_MANAGER_CREATEDMSD = "createdmsd";
    /** 发卡 */
    private static final String APPLET_MANAGER_LOADINSTALL = "loadinstall";

    private static volatile WSTask instance;

    /**
     * At most three provider calls run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    /**
     * Bound to the main looper, so the handler processes posted results on the main thread,
     * whichever pool thread produced them.
     */
    private WSHandler mWSHandler = new WSHandler(Looper.getMainLooper());

    /** 获取实例 */
    public static WSTask getInstance() {
        if (null == instance) {
            synchronized (WSTask.class) {
                if (null == instance) instance = new WSTask();
            }
        }
        return instance;
    }

    /**
     * Callbacks are stored by key in the handler; use the same key with removeWSTaskCallback.
     */
    public void addWSTaskCallback(Object key, IWSTaskCallback callback) {
        mWSHandler.addCallback(key, callback);
    }

    public void removeWSTaskCallback(Object key) {
        mWSHandler.removeCallback(key);
    }

    /**
     * 获取cplc信息
     */
    public void getCplc(final String param) {
        // The reply from the "getCplc" service call is posted as the message object under
        // WS_GET_CPLC.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String cplc_result = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().service("getCplc", param);
                LogUtil.log(TAG, "cplc-->" + cplc_result);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_GET_CPLC, cplc_result));
            }
        });
    }

    /**
     * 拼装appletManage的参数
     * 
     * @param operate 调用方法
     * @param instanceId deviceID
     * @return 返回json串
     */
    private static String makeAppletInstallParam(String operate, String instanceId) {
        return makeAppletInstallParam(operate, instanceId, null);
    }

    /**
     * Builds, for example, {"operation":"createdmsd","instance_id":"X"}. An extra_info key is
     * added only when extra_info is non-empty, and a JSONException only leaves the object partly
     * filled.
     */
    private static String makeAppletInstallParam(String operate, String instanceId, String extra_info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", operate);
            jsonObject.put("instance_id", instanceId);
            if (!TextUtils.isEmpty(extra_info))
                jsonObject.put("extra_info", extra_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 发卡
     */
    public void appletLoadInstall(String instanceId) {
        // The parameters are built before the task is queued, so the task only uses the finished
        // JSON string.
        final String param = makeAppletInstallParam(APPLET_MANAGER_LOADINSTALL, instanceId);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().appletManage(param);
                Log.d(TAG, "appletLoadInstall-->" + result);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_APPLET_MANAGER, result));
            }
        });
    }

    /**
     * 发卡带扩展字段
     */
    public void appletLoadInstallWithExtra(String instanceId, String extra_info) {
        final String param = makeAppletInstallParam(APPLET_MANAGER_LOADINSTALL, instanceId, extra_info);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().appletManage(param);
                Log.d(TAG, "appletLoadInstallWithExtra-->" + result);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_APPLET_MANAGER, result));
            }
        });
    }

    /***
     * 创建dmsd
     */
    public void appletCreateDmsd(String instanceId) {
        final String param = makeAppletInstallParam(APPLET_MANAGER_CREATEDMSD, instanceId);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().appletManage(param);
                Log.d(TAG, "appletCreateDmsd-->" + result);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_APPLET_MANAGER, result));

            }
        });
    }

    /**
     * 获取全部卡列表
     */
    public void getCardList() {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String getCardListResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().cardListQuery();
                Log.d(TAG, "getCardList-->" + getCardListResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_CARD_LIST_QUERY, getCardListResult));
            }
        });
    }

    /**
     * 获取卡列表
     * 
     * @param sync
     *            是否同步返回
     * @return 卡列表
     */
    public String getCardList(boolean sync) {
        // With sync false the result arrives later under WS_CARD_LIST_QUERY, and this returns
        // null.
        String getCardListResult = null;
        if (sync) {
            getCardListResult = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider()
                    .cardListQuery();
            Log.d(TAG, "getCardList-->" + getCardListResult);
        } else {
            getCardList();
        }
        return getCardListResult;
    }

    /**
     * Only the first extra_info value is sent; any further values are ignored.
     */
    public void cardTopup(final String instanceId, final String token, final String... extra_info) {
        final String cardTopParam = makeCardTopupParam(instanceId, token, extra_info);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String cardTopupResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().cardTopup(cardTopParam);
                Log.d(TAG, "cardTopup-->" + cardTopupResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_CARD_TOPUP, cardTopupResult));

            }
        });
    }

    /**
     * 拼接充值接口所需要参数
     */
    private static String makeCardTopupParam(String instanceId, String token, String... extra_info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("instance_id", instanceId);
            jsonObject.put("token", token);
            // A null or empty varargs array leaves extra_info out of the JSON.
            if (null != extra_info && extra_info.length > 0)
                jsonObject.put("extra_info", extra_info[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 交易查询
     */
    public void transQuery(final String instanceId) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String transQueryResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().transQuerySe(instanceId);
                Log.d(TAG, "transQuery-->" + transQueryResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_TRANSQUERY_SE, transQueryResult));
            }
        });
    }

    /**
     * 解析消费数据
     */
    public void parseConsume(String instanceId, String data) {

        // Gson's JsonObject is used here, so toString gives the JSON text sent to consumeParse.
        JsonObject params = new JsonObject();
        params.addProperty("instance_id", instanceId);
        params.addProperty("data", data);

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String consumeParseResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().consumeParse(params.toString());
                Log.d(TAG, "parseConsume-->" + consumeParseResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_CONSUME_PARSE, consumeParseResult));
            }
        });
    }

    /**
     * 查询卡信息
     */
    public void queryCardInfoFromSE(String instanceId) {

        JsonObject params = new JsonObject();
        params.addProperty("instance_id", instanceId);

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String cardQueryResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().cardQuery(params.toString());
                Log.d(TAG, "cardInfoQueryFromSE-->" + cardQueryResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_CARD_QUERY, cardQueryResult));
            }
        });
    }

    /**
     * 从se获取卡信息
     * 
     * @param sync 是否同步返回
     * @return 同步时,返回卡信息
     */
    public String queryCardInfoFromSE(String instanceId, boolean sync) {
        // With sync false the reply comes later under WS_CARD_QUERY and this returns null.
        String cardQueryResult = null;
        if (sync) {
            JsonObject params = new JsonObject();
            params.addProperty("instance_id", instanceId);
            cardQueryResult = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider()
                    .cardQuery(params.toString());
            Log.d(TAG, "cardInfoQueryFromSE-->" + cardQueryResult);
        } else {
            queryCardInfoFromSE(instanceId);
        }
        return cardQueryResult;
    }

    /**
     * 获取payorder号码
     */
    public void getPayOrderNum(final String jsonParams) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String getPayOrderResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().getPayOrder(jsonParams);
                Log.d(TAG, "getPayOrderNum-->" + getPayOrderResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_GET_PAY_ORDER, getPayOrderResult));
            }
        });
    }

    /**
     * 发卡
     */
    public void issueCard(final String instanceId, final String token, final String extra_info) {
        // Sends "loadinstall" as both category and operation. Gson stores a null token or
        // extra_info as JSON null rather than leaving the key out.
        final JsonObject params = new JsonObject();
        params.addProperty("instance_id", instanceId);
        params.addProperty("category", "loadinstall");
        params.addProperty("token", token);
        params.addProperty("extra_info", extra_info);
        params.addProperty("operation", "loadinstall");
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                String issueCardResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().issueCard(params.toString());
                Log.d(TAG, "issueCard-->" + issueCardResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_ISSUE_CARD, issueCardResult));
            }
        });
    }

    /**
     * 切换卡
     */
    public void cardSwitch(final String instanceId) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String cardSwitchResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().cardSwitch(instanceId);
                Log.d(TAG, "cardSwitch-->" + cardSwitchResult);
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_CARD_SWITCH, cardSwitchResult));
            }
        });
    }

    /**
     * 切换卡片
     * 
     * @param instanceId 参数
     * @param sync 是否同步返回
     * @return 同步时,返回卡片状态
     */
    public String cardSwitch(String instanceId, boolean sync) {
        // With sync true this blocks the caller for the whole provider call, so avoid calling it
        // on the main thread, where the handler delivers results.
        String cardSwitchResult = null;
        if (sync) {
            cardSwitchResult = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider()
                    .cardSwitch(instanceId);
            Log.d(TAG, "cardSwitch-->" + cardSwitchResult);
        } else {
            cardSwitch(instanceId);
        }
        return cardSwitchResult;
    }

    /**
     * 获取完整卡号
     */
    public void getFullCardNo(final String deviceId) {

        final JsonObject params = new JsonObject();
        params.addProperty("instance_id", deviceId);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String method = "getFullCardNo";
                String fullCardNoResult = SnowballService.getInstance(WalletApplication.getInstance())
                        .getWalletServiceProvider().service(method, params.toString());
                // Logs only that a reply arrived; the reply content goes only to the handler.
                Log.d(TAG, "getFullCardNo--> answered");
                mWSHandler.sendMessage(mWSHandler.obtainMessage(WSHandler.WS_GET_FULL_CARD_NO, fullCardNoResult));
            }
        });
    }

    /**
     * 获取完整卡号
     * 
     * @param sync 是否同步执行
     * @return 返回值
     */
    public String getFullCardNo(String deviceId, boolean sync) {
        // Same sync/async split as cardSwitch; the async reply is posted under
        // WS_GET_FULL_CARD_NO.
        String fullCardNoResult = null;
        if (sync) {
            JsonObject params = new JsonObject();
            params.addProperty("instance_id", deviceId);
            String method = "getFullCardNo";
            fullCardNoResult = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider()
                    .service(method, params.toString());
            Log.d(TAG, "getFullCardNo--> answered");
        } else {
            getFullCardNo(deviceId);
        }
        return fullCardNoResult;
    }

    /**
     * 判断是否支持完整卡号
     * 
     * @param deviceId 设备id
     * @return true为支持
     */
    public boolean isSupportFullCardNo(String deviceId) {
        // Returns true only for the one fixed device id compared below; any other id, including an
        // empty one, gives false.
        boolean isSupport = false;
        if (!ValueUtil.isEmpty(deviceId)) {
            if ("9156000014010001".equals(deviceId)) {
                isSupport = true;
            }
        }
        return isSupport;
    }
}
