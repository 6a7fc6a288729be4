package com.rensara.wallet.oneplus.wsaccess;

import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.task.log.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WSOperateUtil
 * 与WS交互操作，请开发人员认真比对操作返回结果，按业务开发
 *
 */
public final class WSOperateUtil {

    private static final String TAG = "WSOperateUtil_";
    /**
     * One shared callback serves all task codes. It reads mOnWSOperatorListeners only when a
     * result arrives, after class initialization, so declaring that map below this field is fine.
     */
    private static IWSTaskCallback mWSTaskCallBack = new IWSTaskCallback() {
        @Override
        public void onResult(int task_code, BaseData result) {
            // This runs for every result, matched or not, so the WSTask registration for this task
            // code is dropped after its first result, before a listener can register again.
            WSTask.getInstance().removeWSTaskCallback(TAG + task_code);

            if (mOnWSOperatorListeners.size() > 0) {
                for (Map.Entry<Object, OnWSOperatorListener> entry : mOnWSOperatorListeners.entrySet()) {
                    String key = entry.getKey().toString();

                    // A listener is chosen when its key text contains the task code as a
                    // substring. The first such entry in map iteration order runs, and then the
                    // loop stops.
                    if (!key.contains(task_code + "")) {
                        continue;
                    } else {
                        // Each listener fires once. It is removed before it runs, so a listener
                        // that registers again for the same task from inside onSuccess or onError
                        // keeps that new registration.
                        mOnWSOperatorListeners.remove(key);

                        // Only result_code "0" counts as success. Any other code, including null,
                        // goes to onError.
                        if ("0".equals(result.result_code)) {
                            LogUtil.log("OnWSOperatorListener is execute!!!" + result.result_code + "[" + result.data + "]");
                            entry.getValue().onSuccess(task_code, result.result_code, result.data, result.result_msg);
                        } else {
                            LogUtil.log("OnWSOperatorListener is execute!!!" + result.result_code + "[" + result.result_msg + "]");
                            entry.getValue().onError(result.result_code, result.result_msg);
                        }

                        break;
                    }
                }
            } else {
                LogUtil.log("OnWSOperatorListener is null!!!");
            }
        }
    };
    /**
     * Keyed by TAG plus task code, e.g. "WSOperateUtil_11" for WS_GET_CPLC. A new request for the
     * same task replaces the pending listener, so only the latest caller hears the result.
     */
    private static ConcurrentHashMap<Object, OnWSOperatorListener> mOnWSOperatorListeners = new ConcurrentHashMap<Object, OnWSOperatorListener>();

    /**
     * WalletService操作结果异步回调
     */
    public interface OnWSOperatorListener {
        /**
         * 成功回调
         *
         * @param task_code   任务代码
         * @param result_code 成功代码，"0"
         * @param data        APP需要从WalletService取出来的信息
         * @param result_msg  操作结果描述
         */
        void onSuccess(int task_code, String result_code, String data, String result_msg);

        /**
         * 异常回调
         *
         * @param errorCode 错误码
         * @param errorMsg  错误描述，APP抛错误信息给用户
         */
        void onError(String errorCode, String errorMsg);
    }

    /**
     * 安装实例并加载小程序
     * @param instance_id 实例唯一id
     * @param onWSOperatorListener 回调监听
     */
    public static void appletLoadInstall(String instance_id, OnWSOperatorListener onWSOperatorListener){
        // The callback and listener are registered before the request is sent, so a result cannot
        // arrive before its listener exists. The three applet methods share WS_APPLET_MANAGER, so
        // running them at once leaves only the last listener.
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_APPLET_MANAGER, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_APPLET_MANAGER, onWSOperatorListener);
        WSTask.getInstance().appletLoadInstall(instance_id);
    }

    /**
     * 安装实例并加载小程序，附带额外信息
     * @param instance_id 实例唯一id
     * @param extra_info 额外信息json字符串
     * @param onWSOperatorListener 回调监听
     *
     */
    public static void appletLoadInstallWithExtra(String instance_id, String extra_info, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_APPLET_MANAGER, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_APPLET_MANAGER, onWSOperatorListener);
        WSTask.getInstance().appletLoadInstallWithExtra(instance_id, extra_info);
    }

    /**
     * 创建一张dmsd卡（实例化）
     * @param instanceId 实例id
     * @param onWSOperatorListener 回调监听
     */
    public static void appletCreateDmsd(String instanceId, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_APPLET_MANAGER, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_APPLET_MANAGER, onWSOperatorListener);
        WSTask.getInstance().appletCreateDmsd(instanceId);
    }

    /**
     * 获取CPLC接口
     * @param onWSOperatorListener 回调监听
     */
    public static void getCplc(final OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_GET_CPLC, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_GET_CPLC, onWSOperatorListener);
        // null asks for the CPLC without a refresh; the overload below can pass "refresh" to force
        // one.
        WSTask.getInstance().getCplc(null);
    }

    /**
     * 获取CPLC接口
     * @param Param 参数：refresh-刷新 null-不刷新
     * @param onWSOperatorListener 回调监听
     */
    public static void getCplc(final String Param, final OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_GET_CPLC, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_GET_CPLC, onWSOperatorListener);
        WSTask.getInstance().getCplc(Param);
    }

    /**
     * 获取SE卡列表
     * @param onWSOperatorListener 回调监听
     */
    public static void getCardList(OnWSOperatorListener onWSOperatorListener) {
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_CARD_LIST_QUERY, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_CARD_LIST_QUERY, onWSOperatorListener);
        WSTask.getInstance().getCardList();
    }

    /**
     * 卡 topup
     * @param instanceId 实例Id
     * @param token token
     * @param onWSOperatorListener 回调监听
     * @param extra_info 额外信息
     */
    public static void cardTopup(String instanceId, String token, OnWSOperatorListener onWSOperatorListener, String ...extra_info) {
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_CARD_TOPUP, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_CARD_TOPUP, onWSOperatorListener);
        // extra_info is passed on as an array; when no extra arguments are given it is an empty
        // array.
        WSTask.getInstance().cardTopup(instanceId, token, extra_info);
    }

    private static String makeCardTopupParam(String instanceId, String token) {
        // A JSONException leaves only the fields put before it, and the method still returns that
        // JSON text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("instance_id", instanceId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     *	trans 交易查询
     * @param instanceId 实例Id
     * @param onWSOperatorListener 回调监听
     */
    public static void transQuery(String instanceId, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_TRANSQUERY_SE, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_TRANSQUERY_SE, onWSOperatorListener);
        WSTask.getInstance().transQuery(instanceId);
    }

    /**
     * 卡信息查询（补全卡信息用）
     * @param instanceId 实例id
     * @param onWSOperatorListener 回调监听
     */
    public static void cardInfoQueryFromSE(String instanceId, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_CARD_QUERY, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_CARD_QUERY, onWSOperatorListener);
        WSTask.getInstance().queryCardInfoFromSE(instanceId);
    }

    /**
     * 获取原生支付订单号 主扫
     * @param jsonParams 请求参数json字符串
     * @param onWSOperatorListener 回调监听
     */
    public static void getPayOrderNum(String jsonParams,OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_GET_PAY_ORDER, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_GET_PAY_ORDER, onWSOperatorListener);
        WSTask.getInstance().getPayOrderNum(jsonParams);
    }

    /**
     * 发卡
     * @param instanceId 实例ID
     * @param token token
     * @param extra_info 额外信息
     * @param onWSOperatorListener 回调监听
     */
    public static void issueCard(String instanceId, String token, String extra_info, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_ISSUE_CARD, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_ISSUE_CARD, onWSOperatorListener);
        WSTask.getInstance().issueCard(instanceId, token, extra_info);
    }

    /**
     * 消费解析
     * @param instanceId 实例ID
     * @param data 消费数据
     * @param onWSOperatorListener 回调监听
     */
    public static void parseConsume(String instanceId,String data, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_CONSUME_PARSE, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_CONSUME_PARSE, onWSOperatorListener);
        WSTask.getInstance().parseConsume(instanceId,data);
    }

    /**
     * 卡切换
     *
     * @param instanceId 实例id
     * @param onWSOperatorListener 回调监听
     *
     */
    public static void cardSwitch(String instanceId, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_CARD_SWITCH, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_CARD_SWITCH, onWSOperatorListener);
        WSTask.getInstance().cardSwitch(instanceId);
    }

    public static void getFullCardNo(String instanceId, OnWSOperatorListener onWSOperatorListener){
        WSTask.getInstance().addWSTaskCallback(TAG + WSHandler.WS_GET_FULL_CARD_NO, mWSTaskCallBack);
        mOnWSOperatorListeners.put(TAG + WSHandler.WS_GET_FULL_CARD_NO, onWSOperatorListener);
        WSTask.getInstance().getFullCardNo(instanceId);
    }
}
