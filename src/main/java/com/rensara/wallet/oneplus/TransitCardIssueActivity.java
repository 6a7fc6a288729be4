/*
 * Drives issuing a transit card onto the phone, from showing the fee and agreement through
 * payment, issuing, activation and refreshing the cached card. A tap on the next button starts a
 * chain of callbacks: preIssueCard fixes the CPLC and requests an order, onTradeNOMade pays or
 * skips payment, a successful pay result fetches a token, onTokenResult issues the card, and
 * onIssueCardFinish activates it and queries it back. These steps share mCardInfo, orderno,
 * opencardmoney and the progress counter, so the fee must be loaded before issuing starts. A
 * second entry path takes a URI from another app and loads the card from the cache.
 */
package com.rensara.wallet.oneplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.wallet.oneplus.auxiliary.ScreenControl;
import com.rensara.wallet.oneplus.business.InitCardInfo;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.RequestCardFee;
import com.rensara.wallet.oneplus.model.ResponseCardFee;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.task.util.Result;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.CardinfoUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.rensara.wallet.oneplus.utils.StringUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.widget.DialogCommonNew;
import com.rensara.wallet.oneplus.widget.ToastUtil;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.rensara.wallet.oneplus.wsaccess.WSSpecUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.StringParser;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitCardIssueActivity extends CardBaseActivity {

    /**
     * Card being issued; set from the intent extras, or from the cached card list on the
     * external-app path, and updated in place after issuing with the secure element's balance,
     * number and status.
     */
    private CardInfo mCardInfo;
    /**
     * Sent to issuance as "city_code=..." in the extra info, and only for one fixed AID.
     */
    private String city_code;

    /**
     * Progress bar maximum; onStep counts one unit per second, so this gives 180 seconds of
     * visible progress.
     */
    static final int MAX_TIME = 180;
    /**
     * Added to the issuance extra info as mobnum; it comes from the extras, from the CPLC-based
     * lookup or from event 261.
     */
    private String mPhoneNumber;

    DialogCommonNew mDialog;//弹出的对话框

    /**
     * Set by reActiveCard after a successful card switch; event 260 refreshes card details only
     * when it is true.
     */
    private boolean mIsNewCard;
    /**
     * Created by onStep and set back to null by onCancel, together with mTimer.
     */
    private TimerTask mTask;

    private Timer mTimer;

    private String TAG = "TransitCardIssueActivity";
    /**
     * Seconds elapsed in the current issuing attempt; onCancel resets it to 0, so a retry starts
     * the bar from zero.
     */
    private int mCurrentTime = 0;
    /**
     * The analytics event sent in onResume is named with the card AID followed by this text.
     */
    private String EVENT = "OPENCARD";
    /**
     * Stays true until the fee response sets it from card_switch_status; false sends onTradeNOMade
     * to skipPay.
     */
    private boolean needIssueCardFee=true;
    /**
     * Order number from onTradeNOMade; it is reused for the token request, for the retry in the
     * failure dialog and for the refund.
     */
    private String orderno;
    /**
     * Fee amount string from the fee response; preIssueCard parses it with Double.parseDouble, so
     * it must be loaded before the next button is used.
     */
    private String opencardmoney;
    private String activity_flag;//活动营销标志
    private ViewHolder viewholder=new ViewHolder();
    /**
     * Set once a data URI arrives; the finish path then returns RESULT_OK instead of opening card
     * details, and a failed issue finishes without the retry dialog.
     */
    private boolean mIsExternalApp = false;

    /**
     * Created on the main thread, so the timer's background ticks are posted here to change
     * mCurrentTime and the dialog on the UI thread.
     */
    private Handler mHander = new Handler();
    private Context mcontext = this;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_card;
    }

    /**
     * 交易订单生成后的回调
     *     需要收取开卡费时调用 pay 进行支付，否则跳过支付
     */

    @Override
    public void onTradeNOMade(String oreno, String trandata) {
        // Stored before the empty check, so a failed order leaves orderno null rather than an
        // older value.
        orderno = oreno;
        // No order number: the CPLC fix or the order request failed, so nothing is paid or issued.
        if (TextUtils.isEmpty(oreno)) {
            hideProgressBarDialog();
            showToast("获取订单号失败!");
            return;
        }
        if (RequestUri.IsNeedPay&&needIssueCardFee) {
            // The fee is collected only when the build flag RequestUri.IsNeedPay and the server's
            // fee switch are both on; the payment subject is the card name followed by the fee
            // text.
            pay(this,mCardInfo.getCard_name()+"开卡费",orderno,trandata,opencardmoney);
        }else{
            skipPay(orderno, trandata);
        }

    }


    /**
     * 获取Token后的回调结果接口
     *     当前类中已通过重定义CardBaseActivity类中的
     *     onTokenResult(String)方法，调用issueCard(token);
     *     方法，实现发卡流程的继续
     * @param token
     */
    @Override
    public void onTokenResult(String token) {
        // The token comes from getToken(orderno), which is called after a successful pay result or
        // from the retry button of the failure dialog.
        Log.d("--WSN_WALLET--","token----->" + token);
        issueCard(token);
    }

    /**
     * 申请退款接口回调方法；
     * @param resultCode
     * @param resultMsg
     */
    @Override
    public void onRefundMoneyResult(String resultCode, String resultMsg) {
        hideProgressBarDialog();
        // Whatever the result, the activity finishes afterwards.
        if ("0000".equals(resultCode)){
            showToast("申请退款提交成功!");
        }else{
            showToast("申请退款失败，请联系客服!");
        }
        finish();
    }

    /**
     * 支付结果回调接口
     *
     * @param msg
     */
    @Override
    public void onPayResult(Message msg) {
        // A null message counts as a failed payment and is not parsed.
        if (msg != null) {
            dealAliPayResult(msg);
        } else {
            ToastUtil.showToast(mcontext, "支付失败");
            DialogUtils.cancleLoadingDialog();
        }
    }
    /**
     * 处理支付宝支付结果；
     * @param msg
     */
    private void dealAliPayResult(Message msg) {

        // Result parses the pay reply string, and only its resultStatus is used here.
        Result resultObj = new Result((String) msg.obj);
        // When no fee was due, the status is forced to "9000", so a free issue takes the same
        // success branch and goes on to getToken.
        if(!RequestUri.IsNeedPay||!needIssueCardFee){
            resultObj.resultStatus="9000";
        }
        String resultStatus = resultObj.resultStatus;

        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {// 支付成功；
            Utils.log(TAG + "pay money sucess ");
            getToken(orderno);
        } else {
            // On any status other than success, the progress dialog is dismissed and the user
            // stays on this screen with orderno kept.
            hideProgressBarDialog();
            if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtil.showToast(mcontext, "支付结果确认中");
            } else if (TextUtils.equals(resultStatus, "6001")) {
                ToastUtil.showToast(mcontext, "取消支付");
            } else {
                Utils.log(TAG + "pay money failed");
                ToastUtil.showToast(mcontext, "支付失败");
            }
        }
    }

    /**
     * Must run before initEnvSucessAndEnd, which uses these views; it also registers with EventBus
     * once per creation, and onDestroy unregisters.
     */
    private void initViews() {
        viewholder.TransitCardImage = (ImageView)findViewById(R.id.TransitCard_img);
        viewholder.TransitCardName = (TextView)findViewById(R.id.TransitCard_name);
        viewholder.TransitCardOpenMoeny = (TextView)findViewById(R.id.card_open_money);
        viewholder.TransitCardOpenInfo = (TextView)findViewById(R.id.opencard_text);
        viewholder.opencardfrist=(LinearLayout)findViewById(R.id.open_card_frist);
        viewholder.opencardsecond=(RelativeLayout)findViewById(R.id.open_card_second);
        viewholder.mBtnNext = (Button)findViewById(R.id.btn_next);
        viewholder.mCheckBox=(CheckBox)findViewById(R.id.checkbox);
        EventBus.getDefault().register(this);// 注册mian 线程的监听；
    }

    /**
     * Holds the views looked up once in initViews, so the rest of the class reads them without
     * further findViewById calls.
     */
    private class ViewHolder {
        ImageView TransitCardImage;
        TextView TransitCardName;
        TextView TransitCardOpenMoeny;
        TextView TransitCardOpenInfo;
        Button mBtnNext;
        LinearLayout opencardfrist;
        RelativeLayout opencardsecond;
        CheckBox mCheckBox;

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets processIntentExternalApp read the new URI, because it
        // reads the data through getIntent.
        setIntent(intent);

        processIntentExternalApp();
    }

    /**
     * Any URI marks the launch as coming from another app. Issuing starts only for a URI that
     * contains both "type=BMAC" and "action=issue"; the card is then looked up in the cache by a
     * fixed AID. On a cache miss the card data is rebuilt through refreshCplc, which later runs
     * goToMoblieCheck and shows the card screen.
     */
    private void processIntentExternalApp(){
        Uri uri = getIntent().getData();
        if (uri != null){
            mIsExternalApp = true;
            String str = uri.toString();
            LogUtil.log("Uri-------->" + str);

            if (!TextUtils.isEmpty(str) && str.contains("type=BMAC") && str.contains("action=issue")){
                setSPID_USING("1504209900006276"); //北京市政卡的SP商户编号: 1504209900006276
                mCardInfo = getBJCardInfoFromCache();
                if (mCardInfo == null){
                    LogUtil.log(" mCardInfo is null");
                    DialogUtils.showLoadingDialog(mcontext);
                    refreshCplc();
                }else{
                    LogUtil.log(" mCardInfo from cache is " + JsonUtil.getInstance().serializeObject(mCardInfo));
                    goToMoblieCheck();
                }
            }
        }
    }

    /**
     * When no phone number is tied to the CPLC, opens MobileValidationActivity with the card and
     * the external-app flag; event 261 is where this class stores a number that arrives later.
     * When a number is found, nothing else happens here.
     */
    private void goToMoblieCheck() {
        mPhoneNumber = InitParams.getMobileNumByCplc(WalletApplication.getInstance());
        if (TextUtils.isEmpty(mPhoneNumber)) {
            LogUtil.log("that mPhoneNumber is null and start the MobileValidationActivity");
            Intent intent = new Intent(this, MobileValidationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cardInfo", mCardInfo);
            bundle.putString("EXTERNAL_APP_FLAG", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            LogUtil.log("that the mPhoneNumber is not null");
        }
    }

    /**
     * Reads the card list cached under "cache_card_list" and returns the first card whose AID
     * equals a fixed AID; it returns null when no list is cached or no card matches.
     */
    CardInfo getBJCardInfoFromCache(){
        CardInfoList cardList = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class, getApplicationContext());
        if (cardList != null){
            List<CardInfo>  cardinfos = cardList.getList();
            for (CardInfo cinfo: cardinfos ){
                if ("9156000014010001".equals(cinfo.getAid())){
                    return cinfo;
                }
            }
        }
        return null;
    }

    @Override
    protected void initSubViews() {
        // The return value is ignored; a missing card is handled inside, either by finishing or by
        // the external-app path filling mCardInfo later.
        readIntentParamsException();
        // Loads mapErrorMsg, which showErrMsgDialog looks up by error code.
        initErrMsg();
        initViews();
        // On the external-app path with a cache miss, mCardInfo is still null here, and
        // initEnvSucessAndEnd runs later from refreshDataList.
        if (mCardInfo!=null){
            initEnvSucessAndEnd();
        }
    }

    /**
     * Needs a non-null mCardInfo and the views from initViews; it ends by requesting the fee,
     * which sets the values the issuing flow depends on.
     */
    private void initEnvSucessAndEnd(){
        viewholder.TransitCardName.setText(mCardInfo.getCard_name());
        setTitle(mCardInfo.getCard_name());
        setCardRecover();//显示卡片图片；
        TextView btn_deal = (TextView)findViewById(R.id.btn_deal);
        btn_deal.setText(Html.fromHtml(getString(R.string.btn_deal_text)));
        viewholder.opencardfrist.setVisibility(View.VISIBLE);
        viewholder.opencardsecond.setVisibility(View.GONE);

        // The checkbox only changes how the button looks; onClick is what enforces the agreement.
        viewholder.mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    viewholder.mBtnNext.setBackgroundResource(R.drawable.v_common_btn_blue);
                }
                else{
                    viewholder.mBtnNext.setBackgroundResource(R.drawable.common_btn_gray_press);
                }
            }
        });
        // Keeps the screen on while issuing; onDestroy allows dimming again.
        new ScreenControl(this).notAllowDim();//屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getIssueCardFree();//获取开卡费信息显示；

    }

    /**
     * Returns false only when extras were present, even if the card was missing and finish was
     * called; it returns true when the extras or the intent are absent. With no extras the screen
     * stays open, so a URI can supply the card.
     */
    private boolean readIntentParamsException() {
        //读取Intent中的数据
        if (getIntent() != null) {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                LogUtil.log(" readIntentParamsException that bundle is not null");
                mCardInfo = (CardInfo) bundle.getSerializable("cardInfo");
                city_code = bundle.getString("city_code");
                mPhoneNumber = bundle.getString("MOBILE_NUMBER");
                LogUtil.log("phone number:" + mPhoneNumber);
                if (mCardInfo == null) {
                    LogUtil.log(" readIntentParamsException  mCardInfo is null  finish  tag3");
                    showToast(getString(R.string.no_issue_param));
                    finish();
                }
                return false;
            }else {
                processIntentExternalApp();
                LogUtil.log("bundle  is null  finish  tag1  ");
                showToast(getString(R.string.no_issue_param));
            }
        } else {
            LogUtil.log(" readIntentParamsException that getIntent() is null  finish  tag2  ");
            showToast(getString(R.string.no_issue_param));
            finish();
        }
        return true;
    }


    //更新显示卡片信息；
    private void setCardRecover() {

        // data_extra is a JSON string; its card_image_active URL is loaded with the https scheme
        // replaced by http. If parsing fails or the key is missing, the exception is printed and
        // no image is shown.
        try {
            JSONObject mdata_extra=new JSONObject(mCardInfo.getData_extra());
            ImageLoader.getInstance().displayImage(mdata_extra.getString("card_image_active").replace("https://","http://"), viewholder.TransitCardImage);//显示卡片图标；

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前的开卡费
     */
    private void getIssueCardFree() {
        // Both callbacks dismiss the loading dialog; a server error code or a network failure
        // finishes the activity, because issuing cannot go on without a fee.
        DialogUtils.showLoadingDialog(this, "获取开卡费");
        RequestCardFee requestCardFee = new RequestCardFee();
        // In debug builds one fixed AID asks for the fee of a fixed card id instead of its own.
        if(RequestUri.DEBUG&&("5943542E55534552".equals(mCardInfo.getAid()))){
            requestCardFee.setCard_id("90000029");
        }
        else{
            requestCardFee.setCard_id(mCardInfo.getCard_id());
        }
        requestCardFee.setMobile_model(DeviceUtil.getInstance().getDeviceModel());
        RequestEntityParams<String, RequestCardFee> requestParams =
                new RequestEntityParams<String, RequestCardFee>("--WSN_WALLET--", RequestUri.URL_GET_ISSUE_CARD_FEE,
                        requestCardFee, new StringParser());
        requestParams.setHeaders(makeRequestHeader());
        RequestManager.getInstance().post(requestParams, new OnResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.cancleLoadingDialog();
                // An empty response only dismisses the dialog; the fee fields stay unset and the
                // activity stays open.
                if (!TextUtils.isEmpty(response)) {
                    BaseDataBean data = JsonUtil.getInstance().deSerializeString(response, BaseDataBean.class);
                    if (data != null && "0000".equals(data.result_code)) {
                        ResponseCardFee response_DATA= JsonUtil.getInstance().deSerializeString(data.data, ResponseCardFee.class);
                        setIssueCardFeeView(response_DATA);

                    } else {
                        showToast("开卡费获取失败[" + (data == null ? "" : data.result_msg) + "]");
                        LogUtil.log("get cardOpen money fialed  finish  tag4");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d("--WSN_WALLET--", "get getIssueCardFee failed[" + errorCode + "]" + msg);
                LogUtil.log("get cardOpen money fialed  finish  tag5");
                showNetworkDisableToast();
                DialogUtils.cancleLoadingDialog();
                finish();
            }
        });
    }

    /**
     * Example: activity_flag "1" with activity_amount "0.50" shows the activity description and
     * then, in the money text, the description, the amount as parsed by ValueUtil.parseFloat and
     * the fee suffix string; opencardmoney becomes "0.50". Any other flag uses charge_desc and
     * charge_amount in the same way.
     */
    void setIssueCardFeeView(ResponseCardFee data){
        //是否收取开卡费;
        needIssueCardFee = "1".equals(data.getCard_switch_status() );
        activity_flag=data.getActivity_flag();
        String opencarddtail="";
        //活动营销
        if ("1".equals(activity_flag)) {
            opencarddtail=data.getActivity_desc();
        }else {
            opencarddtail=data.getCharge_desc();
        }

        //开卡费用;
        opencardmoney = ("1".equals(activity_flag)) ? data.getActivity_amount() : data.getCharge_amount();
        viewholder.TransitCardOpenInfo.setText(opencarddtail);
        viewholder.TransitCardOpenMoeny.setText(opencarddtail+ ValueUtil.parseFloat(opencardmoney)+getString(R.string.text_issue_card_fee_string));
    }

    //处理发卡过程中收到的事件；
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {

        // Code 260 acts after a 5000 ms delay and refreshes card details only when reActiveCard
        // has set mIsNewCard. Code 261 stores the number from the event bundle and shows error
        // 1000 when it is empty. Other codes are ignored.
        switch (msg.code) {
            case 260:
                LogUtil.log("NFC重启完毕");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsNewCard){
                            LogUtil.log("开始查询卡详情");
                            setCardNew();
                        }else {
                            LogUtil.log("激活原卡，无需更新卡详情");
                        }
                    }
                }, 5000);
                break;
            case 261:
                LogUtil.log("phone number---->" + mPhoneNumber);
                mPhoneNumber = msg.bundle.getString("MOBILE_NUMBER");
                if (TextUtils.isEmpty(mPhoneNumber)){
                    showErrMsgDialog("1000", "请先验证手机号");
                }
                break;
            default:
                break;
        }
    }

    //开卡完成后刷新卡片数据；
    public void setCardNew(){
        // Runs after activation, after an activation failure is confirmed, or from event 260; it
        // swaps the progress dialog for a loading dialog.
        hideProgressBarDialog();
        DialogUtils.showLoadingDialog(this, "正在更新卡信息");
        WSOperateUtil.cardInfoQueryFromSE(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int operate, String result, String data, String msg) {

                LogUtil.log(TAG + " cardQuery data=" + data);
                // Only balance, activation status, card number, instance id and install status are
                // copied from the secure element's reply; other fields of mCardInfo are kept. If
                // the reply does not deserialize, the cache is left alone, but the flow still ends
                // through goTopUpAfertIssueCard.
                CardInfo cardinfoSE = JsonUtil.getInstance().deSerializeString(data, CardInfo.class);
                if (cardinfoSE != null) {
                    mCardInfo.setBalance(cardinfoSE.getBalance());//余额
                    mCardInfo.setActivation_status(cardinfoSE.getActivation_status());//卡激活状态
                    mCardInfo.setCard_number(cardinfoSE.getCard_number());//卡号；
                    mCardInfo.setInstance_id(cardinfoSE.getInstance_id());//实例ID；
                    mCardInfo.setInstall_status(cardinfoSE.getInstall_status());// 安装状态；
                    CardinfoUtils.updateCardListCached(TransitCardIssueActivity.this,mCardInfo,true);  //更新缓存中的CardInfo
                }
                goTopUpAfertIssueCard();

            }

            @Override
            public void onError(String errorCode, String msg) {
                LogUtil.log(TAG + " cardQuery failure");
                // On a query failure the activity stays open with an error dialog and does not
                // finish.
                hideProgressBarDialog();
                showErrMsgDialog(errorCode, msg);
            }
        });
    }

    /**
     * The dialog's buttons do nothing apart from logging, so showing the message is the whole
     * effect.
     */
    private void showErrMsgDialog(String errorCode, String msg) {

        DialogCommon.OnViewClickListener listener = new DialogCommon.OnViewClickListener() {
            @Override
            public void onContentClick(View v) {

            }

            @Override
            public void onConfirmClick(View v) {
                LogUtil.log("showErrMsgDialog  finish  tag5");

            }

            @Override
            public void onCancelClick(View v) {

            }

            @Override
            public void dialogDismiss() {

            }
        };

        // Known codes show their text from mapErrorMsg; other codes show "[code]msg", for example
        // "[1000]" followed by the message.
        if (mapErrorMsg.containsKey(errorCode)){
            DialogUtils.showMessageDialog(this, mapErrorMsg.get(errorCode), listener);
        }else {
            DialogUtils.showMessageDialog(this, "[" + errorCode + "]" + msg, listener );
        }
    }


    //发卡完成 跳卡详情界面
    private void goTopUpAfertIssueCard() {
        // The single end of a successful issue, and it always finishes the activity. A caller app
        // only receives RESULT_OK; otherwise the timer is stopped, event 258 is posted and the
        // details screen opens with the updated card.
        if (mIsExternalApp){
            setResult(RESULT_OK);
        }else {
            onCancel();
            showToast(getString(R.string.issue_card_success_tip));
            hideProgressBarDialog();
            EventBus.getDefault().post(new EventMessage(258));
            Bundle bundle = new Bundle();
            bundle.putSerializable("cardInfo", mCardInfo);
            ActivityHelper.startActivity(this, TransitCardDetailsActivity.class, bundle, true);
        }
        LogUtil.log("the card is mIsExternalApp finish tag5 ");
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查NFC是否开启,未开启则提示开启
        if(NetWorkUtils.checkNFCDisable(this)){
            startActivity(new Intent(this, NfcStatusActivity.class));
        }

        /**
         * 友盟统计
         */
        if (mCardInfo != null && mCardInfo.getAid() != null){
            MobclickAgent.onEvent(this, mCardInfo.getAid() + EVENT);
        }

    }

    /**
     * Skipped while finishing, so no dialog is attached to a closing window; the dialog starts at
     * mCurrentTime out of MAX_TIME, which is 0 after onCancel.
     */
    void showProgressBarDialog() {
        if (!isFinishing()) {
            DialogUtils.showProgressBarDialog(this, getString(R.string.card_open_ing), MAX_TIME, mCurrentTime);
        }
    }

    void hideProgressBarDialog() {
        DialogUtils.cancleLoadingDialog();
    }

    /**
     * 显示进度条并开始获取订单号、支付
     */
    void getNOAndPay() {
        // The timer starts before the order request, so the bar keeps moving through the CPLC fix,
        // order, payment, token and issuing.
        showProgressBarDialog();
        onStep();
        preIssueCard();
    }

    /**
     *  修复CPLC后获取交易订单号；
     */
    void preIssueCard() {
        // With a stored NFC ID the CPLC is fixed first, and the order is requested only when that
        // succeeds; a failure is reported as an empty order, so onTradeNOMade shows the error.
        // Without an NFC ID the order is requested directly with the same arguments.
        String nfcID = InitParams.getNfcId(WalletApplication.getInstance());
        if (!ValueUtil.isEmpty(nfcID)){
            WSSpecUtil.getInstacne().setOnListener(new WSSpecUtil.OnListener() {
                @Override
                public void onSucesss(String reslut) {
                    LogUtil.log("sucess  " + reslut);
                    // The fee is passed as a double; parseDouble throws if the fee was never
                    // loaded.
                    getTradeOrderNum(mCardInfo.getAid(), "", "1", mCardInfo.getCard_type_column(), Double.parseDouble(opencardmoney), activity_flag);
                }

                @Override
                public void onFailed(String errorCode, String msg) {
                    LogUtil.log("fixCplc failure:[" + errorCode + "]" + msg);
                    onTradeNOMade(null, null);
                }
            }).fixCplc();
        }else{
            LogUtil.log("NFC ID is null, no need to do fixCplc");
            getTradeOrderNum(mCardInfo.getAid(), "", "1", mCardInfo.getCard_type_column(), Double.parseDouble(opencardmoney), activity_flag);
        }
    }

    /**
     * For one fixed AID the extra info starts with "city_code=" plus city_code, and a non-empty
     * phone number appends "&mobnum=" plus the number. Example: city code 1000 and number N give
     * "city_code=1000&mobnum=N"; any other AID with number N gives "&mobnum=N".
     */
    void issueCard(String token) {
        String extra_info = "";
        if("5943542E55534552".equals(mCardInfo.getAid())){
            extra_info = "city_code=" + city_code;
        }
        if(!TextUtils.isEmpty(mPhoneNumber)){
            extra_info = extra_info + String.format("&mobnum=%s", mPhoneNumber);
        }
        LogUtil.log("issueCard extra_info----------》" + extra_info);
        WSOperateUtil.issueCard(mCardInfo.getAid(),
                token, extra_info, new WSOperateUtil.OnWSOperatorListener() {
                    @Override
                    public void onSuccess(int operate, String result, String data, String msg) {

                        HashMap<String,String> map = new HashMap<String,String>();
                        // The analytics map records the AID under the key instanceId, together
                        // with the stored CPLC.
                        map.put("instanceId",mCardInfo.getAid());
                        map.put("cplc",InitParams.getCplc(WalletApplication.getInstance()));
                        MobclickAgent.onEvent(WalletApplication.getInstance(), "EVENT_ONEPLUS_ISSUE_CARD_SUCCESS", map);//发卡成功

                        // On success the result string is passed on, and on failure the error
                        // code, so the message argument means different things in each branch.
                        onIssueCardFinish(true, result);
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        LogUtil.log("issue card failure:[" + errorCode + "]" + msg);

                        onIssueCardFinish(false, errorCode);
                    }
                });
    }

    void onIssueCardFinish(boolean success, String message) {
        // The timer is stopped on both outcomes, before any dialog appears.
        onCancel();
        hideProgressBarDialog();


        if(success){
            // Install status 2 is written to the cache before activation, so the cache keeps it
            // even if activation later fails.
            mCardInfo.setInstall_status(2);
            CardinfoUtils.updateCardListCached(this, mCardInfo);
            //激活卡片；
            if(!StringUtil.isEmpty(mCardInfo.getAid())) {
                DialogUtils.showLoadingDialog(this,"正在激活卡片");
                // reActiveCard is always called with true here, so a later event 260 will refresh
                // the card details.
                reActiveCard(mCardInfo.getAid(), true);
            }else {
                setCardNew();//更新卡信息；
            }

        }else{

            // A caller app gets no retry or refund choice; the activity just finishes.
            if(mIsExternalApp){
                finish();
                return;
            }

            // For one fixed AID, codes "1134" and "9999" only show a toast and offer no retry or
            // refund; every other failure shows the retry and refund dialog.
            if("9156000014010001".equals(mCardInfo.getAid())) {
                if("1134".equals(message)) {
                    showToast("重复开卡");

                } else if("9999".equals(message)) {
                    showToast("系统异常");

                } else {
                    showReverseDialog();


                }
            }else{

                showReverseDialog();

            }
        }
    }

    /**
     * Works when no timer exists; it resets the counter and clears both references, so onStep can
     * create new ones.
     */
    void onCancel() {
        mCurrentTime = 0;
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTask = null;
        mTimer = null;
    }

    /**
     * Each call creates a new Timer that fires at once and then every 1000 ms, and each tick is
     * posted to mHander, so mCurrentTime only changes on the main thread. Call onCancel before
     * calling this again, because mTask and mTimer are overwritten.
     */
    void onStep() {
        //每过1秒滚动进度条
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentTime++;//+1

                        // The bar stops updating at 179, while the counter keeps growing until
                        // onCancel.
                        if (mCurrentTime < MAX_TIME) {
                            DialogUtils.updateProgress(mCurrentTime);
                        }

                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer, so no more ticks are posted to a destroyed activity.
        onCancel();
        new ScreenControl(this).allowDim();
        DialogUtils.cancleLoadingDialog();//取消加载dialog；
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 界面点击事件
     * @param v  点击的控件
     */
    public void onClick(View v) {

        // Issuing starts only when the agreement box is ticked and the network check passes;
        // otherwise this returns without starting.
        switch (v.getId()) {
            case R.id.btn_next://开卡

                if(viewholder.mCheckBox.isChecked()){
                    if (NetWorkUtils.checkNetworkEnable(this)) {
                        getNOAndPay();//开卡流程；
                    }
                }
                else{
                    showToast("请勾选接受服务协议");
                }

                break;
            case R.id.btn_deal://服务协议

				startActivity(new Intent(this, AgreementActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     *     支付发卡失败弹框
     */
    private void showReverseDialog() {

        // Cancel is labelled retry: it restarts the timer and asks for a new token for the same
        // order. Confirm is labelled refund: it calls refundMoney for orderno and shows a loading
        // dialog.
        mDialog = new DialogCommonNew(mcontext, new DialogCommonNew.OnViewClickListener() {
            @Override
            public void onContentClick(View v) {
            }

            @Override
            public void onConfirmClick(View v) {
                refundMoney(orderno, "1");//申请退款
                mDialog.cancel();
                DialogUtils.showLoadingDialog(TransitCardIssueActivity.this,"正在申请退款");
            }

            @Override
            public void onCancelClick(View v) {
                //重新获取token 和发卡；
                showProgressBarDialog();
                onStep();
                getToken(orderno);
            }

            @Override
            public void dialogDismiss() {
            }
        });
        mDialog.setContent(getString(R.string.issue_card_failed_retry_text));
        mDialog.InitView();
        mDialog.setButtonCancelBackground(R.drawable.retry_pop_ups);
        mDialog.setButtonCancelText(R.string.btn_retry_text);
        mDialog.setButtonConfirmText(R.string.btn_apply_refund);
        mDialog.setButtonConfirmBackground(R.drawable.confirmation_box);
        mDialog.show();
    }

    /**
     * mIsNewCard is stored only after a successful switch, before setOnePlusRF. When setOnePlusRF
     * returns false the details are refreshed at once; when it returns true this method does
     * nothing more, and the refresh depends on event 260.
     */
    private void reActiveCard(String aid, final boolean isNewCard) {

        LogUtil.log(TAG + "cardswitch start =" + aid);
        WSOperateUtil.cardSwitch(aid, new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int operate, String result, String data, String msg) {
                mIsNewCard = isNewCard;
                boolean setResult = setOnePlusRF(mCardInfo.getAid());
                if (!setResult){
                    setCardNew();
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                LogUtil.log(TAG + " card switch : failure");
                showCardActiveFailure(errorCode);
            }
        });
    }

    /**
     * Even after an activation failure, confirming the dialog queries the card from the secure
     * element, so the flow can still end through goTopUpAfertIssueCard.
     */
    private void showCardActiveFailure(String errorCode) {
        hideProgressBarDialog();
        DialogUtils.showMessageDialog(this, "[" + errorCode + "]卡片激活失败",
                new DialogCommon.OnViewClickListener() {
                    @Override
                    public void onContentClick(View v) {

                    }

                    @Override
                    public void onConfirmClick(View v) {
                        setCardNew();
                    }

                    @Override
                    public void onCancelClick(View v) {

                    }

                    @Override
                    public void dialogDismiss() {

                    }
                });
    }

    /**
     * First step of rebuilding card data on the external-app path: initCplc, then refreshDataList
     * on success; a failure dismisses the loading dialog and offers retry or exit.
     */
    private void refreshCplc() {
        InitCardInfo.getInstacne(this).setOnListener(new InitCardInfo.OnListener() {
            @Override
            public void onSucesss(String reslut) {
                LogUtil.log("sucess  " + reslut);
                refreshDataList();
            }

            @Override
            public void onFailed(int resultCode) {
                LogUtil.log("faile  " + resultCode + "diaLog show");
                DialogUtils.cancleLoadingDialog();
                showInitFailedDialog();
            }
        }).initCplc();
    }

    /**
     * After the card list is fetched, the card is read from the cache again; the phone check runs
     * even if the card is still missing, but the card screen is shown only when the card was
     * found.
     */
    private void refreshDataList() {
        InitCardInfo.getInstacne(this).setOnListener(new InitCardInfo.OnListener() {
            @Override
            public void onSucesss(String reslut) {
                LogUtil.log("refreshDataList sucess" + reslut);
				//获取最新的卡片数据
                mCardInfo = getBJCardInfoFromCache();
                DialogUtils.cancleLoadingDialog();
                goToMoblieCheck();
                if (mCardInfo != null) initEnvSucessAndEnd();
            }

            @Override
            public void onFailed(int resultCode) {
                showToast(getString(R.string.toast_network_time_out));
                DialogUtils.cancleLoadingDialog();
                LogUtil.log("faile  " + resultCode + "diaLog show");
                showInitFailedDialog();
            }
        }).getCardInfo();
    }


    /**
     * Replaced on every call to showInitFailedDialog.
     */
    DialogCommonNew initFaiedDialog;

    /**
     * Cancel is labelled retry and starts again from refreshCplc with a loading dialog; confirm is
     * labelled exit and finishes the activity.
     */
    private void showInitFailedDialog() {
        initFaiedDialog = new DialogCommonNew(mcontext, new DialogCommonNew.OnViewClickListener() {
            @Override
            public void onContentClick(View v) {
            }

            @Override
            public void onConfirmClick(View v) {
                LogUtil.log("user click the out button");
                finish();
            }

            @Override
            public void onCancelClick(View v) {
                LogUtil.log("user click the reTry button");
                DialogUtils.showLoadingDialog(mcontext);
                refreshCplc();
            }

            @Override
            public void dialogDismiss() {
            }
        });
        initFaiedDialog.setContent(getString(R.string.evn_dailog_init_data_fialed));
        initFaiedDialog.InitView();
        initFaiedDialog.setButtonCancelBackground(R.drawable.confirmation_box);
        initFaiedDialog.setButtonCancelText(R.string.btn_retry_text);
        initFaiedDialog.setButtonConfirmText(R.string.btn_exit_1);
        initFaiedDialog.setButtonConfirmBackground(R.drawable.retry_pop_ups);
        initFaiedDialog.show();

    }
}
