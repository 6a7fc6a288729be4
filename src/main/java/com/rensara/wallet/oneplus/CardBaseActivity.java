/*
 * Base activity for card screens that runs the payment round trip. getTradeOrderNum builds an
 * order request from device and card data and posts it, then hands the parsed order number and
 * payload to onTradeNOMade. The subclass can then call pay, which runs the Alipay PayTask on a
 * worker thread and returns the raw result through payHandler to onPayResult. skipPay asks the
 * server to mark an order done and reports through the same onPayResult, refundMoney submits a
 * refund to onRefundMoneyResult, and getToken builds a query string for onTokenResult. PAY_TYPE
 * and PAYMENT_VERSION pick the channel, the response fields and the pay path together.
 */
package com.rensara.wallet.oneplus;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.RequestOrderNum;
import com.rensara.wallet.oneplus.model.RequestRefundMoney;
import com.rensara.wallet.oneplus.model.RequestUpdateOrderState;
import com.rensara.wallet.oneplus.model.ResponseGetTradeNO;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.SignUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.StringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板页面
 *
 */
public abstract class CardBaseActivity extends BaseActivity {

    /**
     * Also passed as the first argument of every RequestEntityParams built in this class.
     */
    private static final String LOG_TAG = "--WSN_WALLET--";

    // 当前使用的支付方式和支付平台版本
    private static final String PAY_TYPE = "ali";
    private static final String PAY_TYPE_ALI = "ali";
    /**
     * Compared against ALI_PROVERSION_10 and ALI_PROVERSION_20 in makeGetTradeNoParam, in the
     * order response handler and in pay. With "2.0" each of them takes its second branch: channel
     * "07", snbOrderNo with signedData, and subPayAliV20. A value matching neither makes
     * makeGetTradeNoParam return null and makes pay send a null result.
     */
    private static final String PAYMENT_VERSION = "2.0";
    private static final String ALI_PROVERSION_10 = "1.0";
    private static final String ALI_PROVERSION_20 = "2.0";

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * results posted by the pay worker threads reach onPayResult on that thread. what is always 0,
     * and obj is the raw PayTask result string, or null when no pay path matched.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            onPayResult(message);
        }
    };

    //退款申请
    public void refundMoney(String orderNumber, final String pay_type) {
        RequestRefundMoney param = new RequestRefundMoney();
        param.setBiz_serial_no(orderNumber);
        //支付渠道
        param.setPayment_channel("02");
        param.setPay_type(pay_type);

        RequestEntityParams<String, RequestRefundMoney> requestParams = new RequestEntityParams<String, RequestRefundMoney>(LOG_TAG, RequestUri.URL_REFUNC_APPLY_WS, param, new StringParser());
        requestParams.setHeaders(makeRequestHeader());

        RequestManager.getInstance().post(requestParams, new OnResponseListener<String>() {

            @Override
            public void onSuccess(String response) {

                //1.拿到result_code和result_msg
                //2.执行回调
                String result_code = null;
                String result_msg = null;

                // An empty response leaves both values null and still calls onRefundMoneyResult,
                // so the subclass must accept a null code. A body that fails to deserialize shows
                // a toast and also reports nulls.
                if (!TextUtils.isEmpty(response)) {
                    BaseDataBean baseDataBean = JsonUtil.getInstance().deSerializeString(response, BaseDataBean.class);
                    if (baseDataBean != null) {
                        result_code = baseDataBean.result_code;
                        result_msg = baseDataBean.result_msg;
                    } else {
                        showToast("退款申请提交失败");
                    }
                }

                onRefundMoneyResult(result_code, result_msg);
            }


            @Override
            public void onFailure(int code, String error) {
                Log.d(LOG_TAG, "get trade order num failed[" + code + "]" + error);
                // Transport failures reuse the same callback, with the numeric code turned into
                // text (500 becomes "500").
                onRefundMoneyResult(code + "", error);
            }
        });
    }


    private RequestOrderNum makeGetTradeNoParam(String instanceId, String cardNum, String pay_type, String city_bus_code, double fee, String activity_flag) {

        Log.d(LOG_TAG, "pay is " + PAY_TYPE + " and payversion is " + PAYMENT_VERSION);

        RequestOrderNum param = new RequestOrderNum();
        // A missing card number becomes sixteen zeros, so card_no is never empty in the request.
        param.setCard_no(TextUtils.isEmpty(cardNum) ? "0000000000000000" : cardNum);
        //使用最新的cplc变量
        param.setCplc(InitParams.getCplc(WalletApplication.getInstance()));

        param.setImei(DeviceUtil.getInstance().getDeviceId(WalletApplication.getInstance()));

        param.setInstance_id(instanceId);
        param.setMobile_model(DeviceUtil.getInstance().getDeviceModel());
        param.setPackage_name(getPackageName());
        param.setSp_id(getSPID_USING());

        // The amount is sent in cents as text, e.g. fee 12.5 goes through converRMBToCent to 1250
        // and is sent as "1250".
        param.setTxn_amt(converRMBToCent(fee) + "");
        param.setCity_bus_code(city_bus_code);
        param.setPay_type(pay_type);

        // Returning null here makes getTradeOrderNum report (null, null) at once, without any
        // network call.
        if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_10.equals(PAYMENT_VERSION)) {
            param.setPayment_channel("02");
        } else if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_20.equals(PAYMENT_VERSION)) {
            param.setPayment_channel("07");
        } else {
            //参数错误
            return null;
        }

        param.setMobile_vendor(DeviceUtil.getInstance().getDeviceVendor());
        param.setActivity_flag(activity_flag);

        return param;
    }

    /**
     * 获取商户订单号
     */
    protected void getTradeOrderNum(String instanceId, String cardNum, String pay_type, String city_bus_code, double fee, String activity_flag) {
        RequestOrderNum param = makeGetTradeNoParam(instanceId, cardNum, pay_type, city_bus_code, fee, activity_flag);
        if (param == null) {
            Log.d(LOG_TAG, "get trade order num failed[]requestOrderNum is null");
            onTradeNOMade(null, null);
            return;
        }
        RequestEntityParams<String, RequestOrderNum> requestParams = new RequestEntityParams<String, RequestOrderNum>(LOG_TAG, RequestUri.URL_OUT_TRADE_NO, param, new StringParser());
        requestParams.setHeaders(makeRequestHeader());

        RequestManager.getInstance().post(requestParams, new OnResponseListener<String>() {

            @Override
            public void onSuccess(String response) {

                //1.解析得到统一订单号
                //2.传递给回调函数
                String orderno = null;
                String orderdata = null;

                if (!TextUtils.isEmpty(response)) {
                    BaseDataBean baseDataBean = JsonUtil.getInstance().deSerializeString(response, BaseDataBean.class);
                    // Only result_code "0000" counts as success. On success the data field holds a
                    // second JSON string that is parsed again into ResponseGetTradeNO.
                    if (baseDataBean == null || !"0000".equals(baseDataBean.result_code)) {
                        showToast("订单号获取失败");
                    } else {

                        ResponseGetTradeNO responseGetTradeNO = JsonUtil.getInstance().deSerializeString(baseDataBean.data, ResponseGetTradeNO.class);

                        // Version 1.0 reads the serial number and notify URL, which subPayAliV10
                        // later uses to build and sign the order string. Version 2.0 reads an
                        // order number and signed data that subPayAliV20 hands to PayTask
                        // unchanged.
                        if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_10.equals(PAYMENT_VERSION)) {
                            orderno = responseGetTradeNO.biz_serial_no;
                            orderdata = responseGetTradeNO.notify_url;
                        } else if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_20.equals(PAYMENT_VERSION)) {
                            orderno = responseGetTradeNO.snbOrderNo;
                            orderdata = responseGetTradeNO.signedData;
                        } else {
                            showToast("订单号获取失败");
                        }

                    }


                }

                // Reached on every success path, so onTradeNOMade fires once per request, with
                // nulls for any failure.
                onTradeNOMade(orderno, orderdata);
            }

            @Override
            public void onFailure(int code, String error) {
                Log.d(LOG_TAG, "get trade order num failed[" + code + "]" + error);
                onTradeNOMade(null, null);
            }
        });

    }

    /**
     * Receives (orderno, orderdata), or (null, null) on any failure. On success the pair matches
     * what pay expects as orderNum and orderData.
     */
    public abstract void onTradeNOMade(String orderno, String orderdata);

    public abstract void onTokenResult(String token);

    public abstract void onRefundMoneyResult(String result_code, String result_msg);


    /**
     * call alipay sdk pay. 调用SDK支付
     */
    void pay(final Activity activity, final String subject, final String orderNum, final String orderData, final String money) {

        // Dispatches on the same constants as the order request, so orderData must be the payload
        // from that request: the notify URL for 1.0, the signed data for 2.0.
        Log.d(LOG_TAG, "pay is " + PAY_TYPE + " and payversion is " + PAYMENT_VERSION);

        //动态调用支付宝sdk
        if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_10.equals(PAYMENT_VERSION)) {
            subPayAliV10(activity, subject, orderNum, orderData, money);
        } else if (PAY_TYPE_ALI.equals(PAY_TYPE) && ALI_PROVERSION_20.equals(PAYMENT_VERSION)) {
            subPayAliV20(activity, subject, orderNum, orderData, money);
        } else {
            //这里是参数错误
            Message message = payHandler.obtainMessage(0, null);
            // The null obj reaches onPayResult the same way a real result does, so the subclass
            // must treat a null obj as a failed pay.
            payHandler.sendMessage(message);
        }
    }

    /**
     * 支付平台2.0 支付
     */
    void subPayAliV20(final Activity activity, final String subject, final String orderNum, final String orderData, final String money) {

        // The server-signed data is the whole order string for PayTask, and no local signing
        // happens on this path.
        final String payInfo = orderData;


        // 必须异步调用
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);


                // onPayResult is not called directly from the worker thread. The result is posted
                // to payHandler so that it runs on the handler's thread.
                Message message = payHandler.obtainMessage(0, result);
                payHandler.sendMessage(message);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付平台1.0 支付
     */
    void subPayAliV10(final Activity activity, String subject, String orderNum, String orderData, String money) {
        LogUtil.log("is the  product  evriment  use Alipay real to pay");

        // subject fills both the subject and the body field, and orderData becomes notify_url.
        String orderInfo = getOrderInfo(subject, subject, orderNum, money, orderData);

        // The order string is signed locally. The signature is URL-encoded and then appended with
        // sign_type, in the same quoted key="value" form that getOrderInfo uses.
        String sign = SignUtils.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY");
        LogUtil.log("  pay()  ", orderInfo);
        LogUtil.log("  pay()  ", sign);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the unencoded signature is still used.
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + "sign_type=\"RSA\"";


        // 必须异步调用
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message message = payHandler.obtainMessage(0, result);
                payHandler.sendMessage(message);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String orderno, String price, String notify_url) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderno + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every value is wrapped in double quotes and the fields are joined with &, e.g. orderno
        // ABC gives out_trade_no="ABC".
        return orderInfo;
    }

    //直接run 服务器告知完成即可
    void skipPay(String biz_serial_no, String norify_url) {
        // Only biz_serial_no is set on the request, so norify_url is not sent.
        RequestUpdateOrderState reqestUpdateOrderStateParam = new RequestUpdateOrderState();
        reqestUpdateOrderStateParam.biz_serial_no = biz_serial_no;
        RequestEntityParams<String, RequestUpdateOrderState> getParams = new RequestEntityParams<String, RequestUpdateOrderState>(LOG_TAG, RequestUri.URL_UPDATE_ORDER_STATE, reqestUpdateOrderStateParam, new StringParser());
        getParams.setHeaders(makeRequestHeader());

        RequestManager.getInstance().post(getParams, new OnResponseListener<String>() {

            @Override
            public void onSuccess(String response) {

                //1.解析result_code
                //2.执行回调

                if (!TextUtils.isEmpty(response)) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success is reported as a Message whose obj is an empty string. Every
                        // failure passes null in place of the Message itself, so onPayResult must
                        // check the message for null before reading obj. These calls go to
                        // onPayResult directly, not through payHandler.
                        if (jsonObject.has("result_code") && "0000".equals(jsonObject.getString("result_code"))) {
                            Message msg = new Message();
                            msg.obj = "";
                            onPayResult(msg);
                        } else {
                            onPayResult(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPayResult(null);
                    }
                } else {
                    onPayResult(null);
                }
            }


            @Override
            public void onFailure(int code, String error) {
                Log.d(LOG_TAG, "get token [" + code + "]" + error);
                onPayResult(null);
            }
        });
    }

    /**
     * Called through payHandler for SDK results, and directly from skipPay with a Message or with
     * null.
     */
    public abstract void onPayResult(Message message);

    //拼接token参数并回调
    void getToken(String orderno) {

        // Builds a query-style string such as
        // biz_serial_no=123&device_id=<cplc>&sp_id=...&imei=... and returns it right away as the
        // token, without any network call. The IMEI here comes from Utils, while the order request
        // uses DeviceUtil.
        String url = "biz_serial_no=" + orderno + "&device_id=" + InitParams.getCplc(this) + "&sp_id=" + getSPID_USING() + "&imei=" + Utils.getImei(this);

        String token = url;
        onTokenResult(token);
    }

    /**
     * 将元转换成分
     */
    private int converRMBToCent(double amout) {
        // Rounding stops floating-point error from losing a cent: 0.29 * 100 is
        // 28.999999999999996, which a plain cast would turn into 28, while Math.round gives 29.
        // Math.round returns a long, and the int cast holds amounts up to 2147483647 cents.
        int narmol = (int) Math.round(100 * amout);

        return narmol;
    }


}
