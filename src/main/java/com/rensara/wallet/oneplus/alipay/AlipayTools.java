/*
 * Builds and signs an Alipay app payment order for one purchase and runs it through the Alipay SDK
 * off the main thread. The constructor captures the order number, description, notify URL and
 * amount. pay() starts an AsyncTask whose background step calls getOrderInfo. getOrderInfo
 * assembles the request via buildOrderParam, signs it with OrderInfoUtil2_0, turns it into a query
 * string and appends the encoded signature, and the result is passed to PayTask.payV2. The SDK's
 * result map is serialized to JSON and delivered to the optional listener on the main thread.
 */
package com.rensara.wallet.oneplus.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DateTimeUtil;
import com.elterix.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

public class AlipayTools {
    // 商户PID
    public static final String PID = "";
    // RSA2私钥
    public static final String RSA2_PRIVATE = "";
    // RSA1私钥
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String TARGET_ID = "";
    private final String tag = "--SZTDemo--";


    private Activity mActivity;
    private String orderno;
    private String goodinfo;
    private String notify_url;
    private String paymoney;

    /**
     * Optional. pay() checks it for null before each callback, and it may be set after
     * construction.
     */
    private OnAlipayListener onAlipayListener;

    public AlipayTools(Activity activity, String orderno, String goodinfo, String notify_url, String paymoney) {
        this.mActivity = activity;
        this.orderno = orderno;
        this.goodinfo = goodinfo;
        this.notify_url = notify_url;
        this.paymoney = paymoney;
    }

    /**
     * Returns this for chaining, e.g. new AlipayTools(...).setOnAlipayListener(l).pay().
     */
    public AlipayTools setOnAlipayListener(OnAlipayListener onAlipayListener){
        this.onAlipayListener = onAlipayListener;
        return this;
    }

    public void pay(){
        // payV2 must not run on the main thread, so it runs in doInBackground and the result is
        // reported from onPostExecute.
        AsyncTask<Void, Void, String> payTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Selects the SDK's sandbox environment on every call, before the PayTask is
                // created.
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(getOrderInfo(), true);
                return JsonUtil.getInstance().serializeObject(result);
            }
            @Override
            protected void onPostExecute(final String s) {
                // Any non-null JSON goes to onSucesss, including a result that describes a
                // cancelled or failed payment. onFailed(0) is reached only when serialization
                // yields null, so the listener has to inspect the result string itself.
                if(s != null){
                    Log.e(tag, "Check alipay result11 ==" + s);
                    if(onAlipayListener != null) onAlipayListener.onSucesss(s);
                }else{
                    if(onAlipayListener != null) onAlipayListener.onFailed(0);
                }
            }
        };
        payTask.execute();
    }

    /**
     * Fills the business model with order number, subject and amount, then wraps it with app id,
     * API method name, notify URL and the current timestamp. No signature is set here.
     */
    private AlipayAppReqParam buildOrderParam(){
        AlipayPayBizModel alipayPaymodel = new AlipayPayBizModel();
        //out_trade_no
        alipayPaymodel.setOut_trade_no(orderno);
        //商品描述
        alipayPaymodel.setSubject(goodinfo);
        //订单金额
        alipayPaymodel.setTotal_amount(paymoney);

        AlipayAppReqParam alipayPay = new AlipayAppReqParam();
        //app_id
        alipayPay.setApp_id(APPID);
        //AlipayPayBizModel
        alipayPay.setBiz_content(alipayPaymodel);
        //method
        alipayPay.setMethod("alipay.trade.app.pay");
        //notify_url
        alipayPay.setNotify_url(notify_url);
        //时间
        alipayPay.setTimestamp(DateTimeUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
        return alipayPay;
    }

    /**
     * 构造支付订单参数列表
     */
    public String getOrderInfo() {
        AlipayAppReqParam alipayAppReqParam = buildOrderParam();
        // 检查参数
        LogUtil.log("产生签名的数据 " + JsonUtil.getInstance().serializeObject(alipayAppReqParam));
        // 签名
        String sign = OrderInfoUtil2_0.getSign(alipayAppReqParam, RSA_PRIVATE);
        // 仅需对sign 做URL编码
        LogUtil.log("签名后的数据 " + JsonUtil.getInstance().serializeObject(alipayAppReqParam));
        String orderInfo = ObjectUtil.objectToURLKeyValue(alipayAppReqParam);
        String signData = null;

        try {
            signData = orderInfo +"&"+ "sign" + "=" + URLEncoder.encode(sign, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // URLEncoder writes spaces as '+', so "a b" becomes "a+b". This replaces every '+' in the
        // whole string with %20, including any that came from objectToURLKeyValue.
        signData = signData.replaceAll("\\+","%20");
        LogUtil.log("the alipay orderInfo is " + signData);
        return signData;
    }

    /**
     * Both callbacks run on the main thread from onPostExecute, and onSucesss receives the SDK
     * result map as JSON.
     */
    public interface OnAlipayListener {
        void onFailed(int errCode);
        void onSucesss(String result);
    }
}
