/*
 * Shows one transit card passed in through the intent extra "cardInfo" and keeps its number,
 * balance, default flag and expiry row in step with the secure element. initSubViews registers
 * with EventBus, reads the card and wires the click handlers. Each onResume then runs cardQuery,
 * which refreshes mCardInfo from the card query, writes it to the card list cache and may chain
 * getFullCardNo. Card switching, top-up, records and the download link all start from handlers
 * here, and setCardDetailInfo redraws the detail fields from the shared mCardInfo. EventBus
 * messages for balance and mobile number updates feed back into the same object, and the
 * registration is undone in onDestroy.
 */
package com.rensara.wallet.oneplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.wallet.oneplus.business.InitConstantParam;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.BaseResponse;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardNo;
import com.rensara.wallet.oneplus.task.http.RequestParamsWrapper;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.CardinfoUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.rensara.wallet.oneplus.wsaccess.WSTask;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.GsonParser;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitCardDetailsActivity extends BaseActivity {

    /**
     * Same object as this, set in initSubViews; used as the Context for dialogs and cache updates
     * inside the anonymous listeners.
     */
    private Context mActivity;

    /**
     * The card shown on screen; every handler reads and mutates this one instance, and cardQuery,
     * card switching and the full number request overwrite its fields before writing the cache.
     */
    private CardInfo mCardInfo;

    private TextView card_number;
    private TextView card_info_balance;
    private ImageView card_default_flag;
    private TextView card_expiry_date;

    /**
     * Row holding the expiry date; setCardDetailInfo only ever makes it visible, for the one AID
     * it checks, and never hides it again.
     */
    private View rl_card_expiry_date;

    private TextView title_desc_bj;


    private View layout_go_bjapp;

    /**
     * Appended to the AID to form the analytics event name in onResume, e.g. an AID "A0" gives
     * "A0CARDDETAIL".
     */
    private final String EVENT = "CARDDETAIL";

    private String TAG = TransitCardDetailsActivity.class.getSimpleName();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_details;
    }

    /**
     * Order matters: mCardInfo must be set before setViewsAndEvents, because loadCardInfo and the
     * click listeners read it.
     */
    @Override
    protected void initSubViews() {
        mActivity = this;
        EventBus.getDefault().register(this);

        //Intent
        initErrMsg();
        // Requires the launching intent to carry extras with a Serializable CardInfo under
        // "cardInfo".
        mCardInfo = (CardInfo) getIntent().getExtras().getSerializable("cardInfo");
        //End of Intent

        setViewsAndEvents();

    }

    /**
     * Looks up the views, clears the number and balance texts, draws the card once from the intent
     * copy via loadCardInfo, then attaches the four click handlers.
     */
    private void setViewsAndEvents(){
        View layout_use_range = findViewById(R.id.layout_use_range);

        layout_go_bjapp = findViewById(R.id.layout_go_bjapp);

        card_number = (TextView) findViewById(R.id.card_num);
        card_info_balance = (TextView) findViewById(R.id.card_balance);
        card_default_flag = (ImageView) findViewById(R.id.card_default_flag);

        card_expiry_date = (TextView) findViewById(R.id.card_expiry_date);

        rl_card_expiry_date = findViewById(R.id.rl_card_expiry_date);

        title_desc_bj = (TextView)findViewById(R.id.title_desc_bj);


        card_number.setText("");
        card_info_balance.setText("");

        loadCardInfo();


        layout_use_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //UseRangeH5Page
                if(!TextUtils.isEmpty(mCardInfo.getUse_range())){
                    goDetailPage(mCardInfo.getUse_range(),getString(R.string.card_use_range_menu_string));
                }else{
                    showToast("卡片未配置用卡范围");
                }
            }
        });


        findViewById(R.id.card_default_flag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefCard();
            }
        });

        findViewById(R.id.btn_top_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTopupDetailPage();
            }
        });

        layout_go_bjapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored download URL is opened directly; if none is stored, getConfigInfo asks
                // the server and its listener stores the returned value and opens it, so only the
                // first tap costs a request.
                String url = InitConstantParam.getBJappDownLoadUrl(WalletApplication.getInstance());
                if(TextUtils.isEmpty(url))
                    getConfigInfo("bj_app_url");
                else
                    goDownLoadBJApp(url);
            }
        });

    }

    /**
     * For the AID checked below, top-up is blocked unless validateBJCardException accepts the card
     * type and start date. Without a stored mobile number the user is sent to
     * MobileValidationActivity with is_top_up set; when a 262 event later carries a number,
     * onEventMainThread stores it and calls this method again, which then reaches
     * TransitCardTopUpActivity.
     */
    private void goTopupDetailPage(){
        if ("9156000014010001".equals(mCardInfo.getAid())) {
            boolean success = validateBJCardException();
            if (!success)
                return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardInfo", mCardInfo);

        String mobile_num = InitParams.getMobileNumByCplc(WalletApplication.getInstance());
        if(TextUtils.isEmpty(mobile_num)){
            bundle.putSerializable("cardInfo", mCardInfo);
            bundle.putBoolean("is_top_up",true);
            ActivityHelper.startActivity(this, MobileValidationActivity.class, bundle, true);
        }else{
            ActivityHelper.startActivity(this, TransitCardTopUpActivity.class, bundle, true);
        }
    }

    /**
     * 查询app下载链接配置
     */
    void getConfigInfo( String type){
        // The server looks the value up by "keyName"; the reply is parsed as BaseResponse and
        // handled by listenerGetConfigInfo, and the request is tagged with the class name.
        HashMap<String, String> mapParams = new HashMap();
        mapParams.put("keyName", type);
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(RequestUri.GET_APP_CONFIG_INFO_URL)
                .setParser(new GsonParser<BaseResponse>(BaseResponse.class))
                .setTag(getClass().getSimpleName())
                .setParams(mapParams)
                .build();
        RequestManager.getInstance().post(RequestParamsWrapper.wrapParams(requestParams), listenerGetConfigInfo);
    }
    /**
     * Reads data.valueName. A non-empty value is saved with InitConstantParam.setBJappDownLoadUrl
     * and opened at once, an empty or missing one gives a toast, and a null response or null data
     * is only logged.
     */
    private OnResponseListener<BaseResponse> listenerGetConfigInfo = new OnResponseListener<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse response) {

            if (response == null) {
                LogUtil.log("get config response---->null");
            }else {
                if (response.data !=null) {
                    LogUtil.log("get config response---->" + response.data.toString());
                    String valueName = "";
                    if(response.data.has("valueName")){
                        valueName = response.data.get("valueName").getAsString();
                    }

                    if(!TextUtils.isEmpty(valueName)){
                        InitConstantParam.setBJappDownLoadUrl(WalletApplication.getInstance(),valueName);
                        goDownLoadBJApp(valueName);
                    }else{
                        showToast("北京一卡通APP下载链接获取为空");
                    }

                } else {
                    LogUtil.log("get config response data is null");

                }

            }

        }

        @Override
        public void onFailure(int errorCode, String message) {
            showToast("北京一卡通APP下载链接获取失败");
            LogUtil.log("get config fail[" + errorCode + "]---->" + message);
        }
    };

    /**
     * Opens the URL with ACTION_VIEW; if no activity can handle it, startActivity throws and the
     * exception is only logged, so the tap shows nothing.
     */
    void goDownLoadBJApp(String url){

        Uri uri = Uri.parse( url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        LogUtil.log(String.format("[goDownLoadBJApp] url is:%s", url));

        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.log(String.format("[goDownLoadBJApp] exception:%s", e.toString()));
        }
    }


    /**
     * Activation status "1" marks the current default card, so tapping it again only shows a
     * toast. Otherwise the loading dialog covers the cardSwitch call. On success setOnePlusRF is
     * called with the AID, the cache and flag are updated and event 257 is posted. On error only
     * the dialogs change and mCardInfo is left as it was.
     */
    private void setDefCard(){
        LogUtil.log("start switching card...");
        if("1".equals(mCardInfo.getActivation_status())) {
            showToast(getString(R.string.card_been_default));
        } else {
            DialogUtils.showLoadingDialog(mActivity, mActivity.getString(R.string.setting_default_card));
            WSOperateUtil.cardSwitch(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener() {
                @Override
                public void onSuccess(int commandCode, String result, String data, String msg) {
                    setOnePlusRF(mCardInfo.getAid());

                    DialogUtils.cancleLoadingDialog();
                    updateCardInfoCached();

                    // default card changed
                    EventBus.getDefault().post(new EventMessage(257));

                    DialogUtils.showMessageDialog(mActivity, getString(R.string.dialog_toast_cardswitch_sucess), null);
                }

                @Override
                public void onError(String result_code, String result_msg) {
                    DialogUtils.cancleLoadingDialog();
                    DialogUtils.showMessageDialog(mActivity, getString(R.string.dialog_toast_cardswitch_failed), null);
                }
            });
        }
    }

    /**
     * Marks this card as default locally and passes true to updateCardListCached, unlike the other
     * cache writes here, then redraws so the flag switches to the collect drawable.
     */
    private void updateCardInfoCached(){
        mCardInfo.setActivation_status("1");
        //update local data
        CardinfoUtils.updateCardListCached(mActivity, mCardInfo, true);
        setCardDetailInfo();
    }

    /**
     * Draws title, cover and details from the intent copy before the query in onResume returns; a
     * null card skips drawing.
     */
    private void loadCardInfo(){
        if(mCardInfo != null){
            setTitle(mCardInfo.getCard_name());
            loadCardCover();

            setCardDetailInfo();
        }
    }


    /**
     * Runs on the main thread so it can touch views. A balance is applied only when EXTRA_AID
     * matches this card, so a balance for another card is ignored. An empty mobile number is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage emsg) {
        switch (emsg.code) {
            case 256: // balance fetched
                if (emsg.bundle.getString("EXTRA_AID").equals(mCardInfo.getAid())) {
                    mCardInfo.setBalance(emsg.bundle.getInt("EXTRA_BALANCE"));
                    setCardDetailInfo();
                }
                break;
            case 262: // mobile number updated
                String phoneNumber = emsg.bundle.getString("MOBILE_NUMBER");
                if(!TextUtils.isEmpty(phoneNumber)){
                    InitParams.setMobileNumByCplc(WalletApplication.getInstance(), phoneNumber);
                    goTopupDetailPage();
                }
                break;
        }
    }



    /**
     * Redraws the number, default flag and balance from mCardInfo. The expiry row and the download
     * bar are only ever made visible, for the one AID checked below, so calls for other cards
     * leave them as laid out.
     */
    private void setCardDetailInfo(){
        setCardFullCardNo();

        card_default_flag.setBackgroundResource("1".equals(mCardInfo.getActivation_status())?R.drawable.collect:R.drawable.uncollect);
        // The balance is held in hundredths and shown as a float: 1250 becomes 12.5 before it is
        // formatted with card_info_balance and its HTML is rendered.
        card_info_balance.setText(Html.fromHtml(String.format(getString(R.string.card_info_balance),mCardInfo.getBalance()/100f)));

        if ("9156000014010001".equals(mCardInfo.getAid())) { //北京一卡通有有效期
            rl_card_expiry_date.setVisibility(View.VISIBLE);
            // A null or empty validity is formatted as an empty string, not as "null".
            card_expiry_date.setText(String.format(getString(R.string.card_info_expiry_date), TextUtils.isEmpty(mCardInfo.getValidity()) ? "" : mCardInfo.getValidity()));
        }


        if ("9156000014010001".equals(mCardInfo.getAid())){//北京一卡通 APP 下载条
            layout_go_bjapp.setVisibility(View.VISIBLE);
            title_desc_bj.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from each onResume. The loading dialog stays open through a chained full-number
     * request: is_need_hide_diag is cleared only when getFullCardNo runs, and that call's
     * callbacks close the dialog instead.
     */
    void cardQuery(){
        DialogUtils.showLoadingDialog(mActivity, mActivity.getString(R.string.sync_card_list_data_string));

        WSOperateUtil.cardInfoQueryFromSE(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int commandCode, String result, String data, String msg) {
                boolean is_need_hide_diag = true;
                CardInfo seCardInfo = JsonUtil.getInstance().deSerializeString(data, CardInfo.class) ;
                if(seCardInfo != null){//Update CardInfo

                    updateMCardInfo(seCardInfo);

                    //Card Full Number
                    if(!ValueUtil.isEmpty(mCardInfo.getAid()) && !ValueUtil.isEmpty(mCardInfo.getCard_number())
                            && WSTask.getInstance().isSupportFullCardNo(mCardInfo.getAid())
                            && ValueUtil.isEmpty(mCardInfo.getFull_card_number())){
                        is_need_hide_diag = false;
                        getFullCardNo();
                    }
                    //End of Card Full Number

                }else{//Error
                    // Data that does not deserialize to a CardInfo shows an error dialog whose
                    // confirm button closes the screen through listener.
                    DialogUtils.showMessageDialog(mActivity, getString(R.string.bj_err_msg_3), listener);
                }

                if(is_need_hide_diag) {
                    DialogUtils.cancleLoadingDialog();
                }

            }

            @Override
            public void onError(String result_code, String result_msg) {
                // On error the number, balance and expiry texts are cleared. A code found in
                // mapErrorMsg shows its mapped text; otherwise code "E1" with message "busy" shows
                // "[E1]busy".
                DialogUtils.cancleLoadingDialog();
                card_number.setText("");
                card_info_balance.setText("");
                card_expiry_date.setText("");

                DialogUtils.showMessageDialog(mActivity, mapErrorMsg.containsKey(result_code) ? mapErrorMsg.get(result_code) :  ("[" + result_code + "]" + result_msg), listener);

            }

        });
    }


    /**
     * Shared by the cardQuery error dialogs: confirming finishes the activity, and the other
     * callbacks do nothing.
     */
    DialogCommon.OnViewClickListener listener = new DialogCommon.OnViewClickListener() {
        @Override
        public void onConfirmClick(View v) {
            finish();
        }

        @Override
        public void onCancelClick(View v) {

        }

        @Override
        public void onContentClick(View v) {

        }

        @Override
        public void dialogDismiss() {

        }

    };

    /**
     * Returns true only for logical card types "01" or "06" whose start date, parsed as
     * yyyy-MM-dd, is not later than now. Any other type, including null, and a start date later
     * than today show a dialog and return false. A null or unparsable start date leaves flag true,
     * so the card passes.
     */
    private boolean validateBJCardException(){

        boolean result = false;
        CardInfo seCardInfo = mCardInfo;
        if(seCardInfo.getLogiccardtype() != null && ("01".equals(seCardInfo.getLogiccardtype()) || "06".equals(seCardInfo.getLogiccardtype()))){

            boolean flag = true;
            if(seCardInfo.getStartdate() != null){

                long date_now = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    long date_start = simpleDateFormat.parse(seCardInfo.getStartdate()).getTime();
                    // The date is parsed in the device's default time zone, so the start counts
                    // from local midnight of that day.
                    flag = date_now >= date_start ? true : false;
                    LogUtil.log("[validateBJCardException]date_now:" + date_now + "  date_start:" + date_start);
                } catch (ParseException e) {
                    LogUtil.log("[ParseException]:" + e.toString());
                }
            }
            if(!flag){
                DialogUtils.showMessageDialog(mActivity, getString(R.string.bj_err_msg_10), null);
            }else {
                result = true;
            }
        }else {
            // The raw type is placed in the message, so a null type shows as [null].
            DialogUtils.showMessageDialog(mActivity, "卡类型[" + seCardInfo.getLogiccardtype() + "]不允许网上充值，请联系客服", null);

        }
        return result;
    }

    /**
     * Copies only the fields the card query reports. Name, cover data, use range and full number
     * keep their earlier values, so a full number fetched before survives a refresh. The screen is
     * redrawn before the cache is written.
     */
    private void updateMCardInfo(CardInfo seCardInfo){

        mCardInfo.setActivation_status(seCardInfo.getActivation_status());
        mCardInfo.setBalance(seCardInfo.getBalance());
        mCardInfo.setCard_number(seCardInfo.getCard_number());
        mCardInfo.setInstall_status(seCardInfo.getInstall_status());
        mCardInfo.setValidity(seCardInfo.getValidity());
        mCardInfo.setInstance_id(seCardInfo.getInstance_id());
        mCardInfo.setLogiccardtype(seCardInfo.getLogiccardtype());
        mCardInfo.setStartdate(seCardInfo.getStartdate());

        setCardDetailInfo();

        CardinfoUtils.updateCardListCached(mActivity, mCardInfo);
    }

    /**
     * Turns the title bar's right slot into an icon button that opens TransitCardRecordsActivity
     * with the current card, including any fields refreshed since launch; nothing happens while
     * the AID is null.
     */
    @Override
    protected void setTitleBarRightView(View rlRight,ImageView ivRight, TextView tvRightText) {
        rlRight.setVisibility(View.VISIBLE);
        tvRightText.setVisibility(View.GONE);
        ivRight.setBackgroundResource(R.drawable.ic_record);
        rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mCardInfo.getAid() != null){

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardInfo", mCardInfo);
                    ActivityHelper.startActivity(TransitCardDetailsActivity.this,
                            TransitCardRecordsActivity.class, bundle, true);
                }



            }
        });
    }

    /**
     * data_extra is a JSON string whose card_image_active URL is handed to ImageLoader. A missing
     * key or bad JSON throws JSONException, which is printed and leaves the icon as laid out.
     */
    private void loadCardCover(){
        ImageView image = (ImageView) findViewById(R.id.card_icon);
        JSONObject mdata_extra;
        try {
            if (mCardInfo.getData_extra() != null && mCardInfo.getData_extra().length() > 0) {
                mdata_extra = new JSONObject(mCardInfo.getData_extra());
                ImageLoader.getInstance().displayImage(mdata_extra.getString("card_image_active"), image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL in WebViewNoCacheActivity under the given page title.
     */
    private void goDetailPage(String instruction,String title){
        Intent intent = new Intent(this,WebViewNoCacheActivity.class);
        intent.putExtra("EXTRA_URL",instruction);
        intent.putExtra("EXTRA_TITLE",title);
        startActivity(intent);
    }

    /**
     * Logs an analytics event named from the AID and EVENT, then re-queries the card on every
     * return to the screen, e.g. after coming back from top-up or records.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCardInfo.getAid() != null) {
            MobclickAgent.onEvent(this, mCardInfo.getAid() + EVENT);
        }
        cardQuery();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initSubViews so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reached from cardQuery with the loading dialog still open, so both callbacks close it. A
     * parsable CardNo is stored and shown. Otherwise a toast adds "[数据无效]", or the message and
     * code, to card_full_cardno_fail.
     */
    void getFullCardNo(){
        WSOperateUtil.getFullCardNo(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int commandCode, String result, String data, String msg) {

                DialogUtils.cancleLoadingDialog();
                CardNo mCardNo = JsonUtil.getInstance().deSerializeString(data, CardNo.class);
                if (mCardNo != null) {
                    updateMFullCardNo(mCardNo.getCard_no());
                } else {
                    showToast(getApplicationContext().getResources().getString(R.string.card_full_cardno_fail) + "[数据无效]");
                    LogUtil.loge(TAG, "getFullCardNo failed, return data is invalid");
                }
            }

            @Override
            public void onError(String result_code, String result_msg) {
                DialogUtils.cancleLoadingDialog();
                showToast(getApplicationContext().getResources().getString(R.string.card_full_cardno_fail) + "[" + result_msg + "，" + result_code + "]");
                LogUtil.loge(TAG, "getFullCardNo failed, result_code:" + result_code + ", result_msg:" + result_msg);

            }
        });
    }

    /**
     * Stores the number, redraws only the number line and writes the card to the card list cache.
     */
    private void updateMFullCardNo(String full_card_number){
        mCardInfo.setFull_card_number(full_card_number);
        setCardFullCardNo();

        CardinfoUtils.updateCardListCached(mActivity, mCardInfo);
    }

    /**
     * Where full numbers are supported, the full number wins and the short number is the fallback
     * until it arrives; otherwise only the short number is shown. If the number it would use is
     * null, the text keeps its previous value.
     */
    private void setCardFullCardNo(){
        if(WSTask.getInstance().isSupportFullCardNo(mCardInfo.getAid())){//如果支持卡全号，优先显示卡全号
            if(mCardInfo.getFull_card_number() != null)
                card_number.setText(Html.fromHtml(String.format(getString(R.string.card_info_num), Utils.formatCardNum(mCardInfo.getFull_card_number()))));
            else if(mCardInfo.getCard_number() != null) //未获取到卡全号之前，显示原有卡号，即卡BAN号
                card_number.setText(Html.fromHtml(String.format(getString(R.string.card_info_num), Utils.formatCardNum(mCardInfo.getCard_number()))));
        }else {
            if(mCardInfo.getCard_number() != null)//显示卡ban号
                card_number.setText(Html.fromHtml(String.format(getString(R.string.card_info_num), Utils.formatCardNum(mCardInfo.getCard_number()))));
        }
    }
}
