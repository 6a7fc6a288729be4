/*
 * Runs the top-up screen for a transit card passed in the "cardInfo" extra. It loads four amount
 * choices from the server and keeps the chosen one in hundredths, then checks it against the
 * balance cap, expiry and overdraft rules. It gets a card number from the card if needed, an order
 * number, payment and a token, and then writes the top-up to the card. Order, payment and token
 * requests go through base-class calls that answer in onTradeNOMade, onPayResult and
 * onTokenResult. On success it rereads the card and opens the result page; on failure it offers
 * retry, refund or a call to customer service.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.wallet.oneplus.auxiliary.ScreenControl;
import com.rensara.wallet.oneplus.business.InitConstantParam;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.CardBaseSe;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.RequestRechargeFee;
import com.rensara.wallet.oneplus.model.ResponseRechargeFee;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.task.util.Result;
import com.rensara.wallet.oneplus.utils.CardinfoUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.widget.DialogCommonNew;
import com.rensara.wallet.oneplus.widget.ToastUtil;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.StringParser;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields shared by the callbacks: the chosen amounts are set on
 * tap, orderno is set once an order exists and reused for payment, retry, refund and the result
 * page.
 */
@SuppressLint("HandlerLeak")
public class TransitCardTopUpActivity extends CardBaseActivity implements View.OnClickListener{

	private static String TAG = "--TransitCardTopUpActivity--";
	/**
	 * Cap on card balance after top-up, in hundredths (1000.00).
	 */
	private static int MAX_MONEY_LIMIT = 100000;
	/**
	 * Static, and overwritten in initSubViews with the room left under the cap for the current
	 * card.
	 */
	private static int MAX_MONEY = MAX_MONEY_LIMIT;
	private Context mcontext = this;
	private final String EVENT="CARDTOPUP";
	/**
	 * Amount actually ordered and paid, in hundredths, taken from the tapped view's tag; 0 means
	 * nothing valid is chosen.
	 */
	private int Pop_money = 0;
	/**
	 * Amount shown on the tapped view, in hundredths; it can differ from Pop_money when the server
	 * has a promotion active.
	 */
	private int Normal_pop_money=0;
	/**
	 * Set from Normal_pop_money only after a successful card reread, and sent to the result page
	 * as EXTRA_MONEY.
	 */
	private int top_up_money=0;
	/**
	 * Promotion flag from the amount-list reply, passed on with the order request.
	 */
	private String activity_flag;
	/**
	 * The four amount buttons; the loops and the server-value mapping rely on this fixed length of
	 * four.
	 */
	TextView[] textTopupViews = new TextView[4];
	private CardInfo mCardInfo;
	DialogCommonNew mDialog;
	private String orderno;

	/**
	 * Selects the first button right away so there is a default, then asks the server for real
	 * amounts, which select the first button again once they arrive.
	 */
	private void initTopupMoneyItemViews(){
		textTopupViews[0] = (TextView) findViewById(R.id.quota_50);
		textTopupViews[1] = (TextView) findViewById(R.id.quota_100);
		textTopupViews[2] = (TextView) findViewById(R.id.quota_150);
		textTopupViews[3] = (TextView) findViewById(R.id.quota_200);

		initTopupMoneyItemState();
		changeTopupMoneyItemState(textTopupViews[0]);
		getRechargeFee();
	}

	void showLoadingDialog(String title) {
		// Skips showing while the activity is closing or a loading dialog is already up, so nested
		// calls do not stack dialogs.
		if (!isFinishing() && !DialogUtils.isShowing()) {
			DialogUtils.showLoadingDialog(this, title);
		}
	}

	void hideLoadingDialog() {
		DialogUtils.cancleLoadingDialog();
	}

	/**
	 * 获取充值面值列表
	 */
	void getRechargeFee() {
		RequestRechargeFee mData = new RequestRechargeFee();
		// In debug builds, one specific AID is sent with a fixed card id instead of the card's
		// own.
		if(RequestUri.DEBUG && "5943542E55534552".equals(mCardInfo.getAid())){
			mData.setCard_id("90000029");
		} else{
			mData.setCard_id(mCardInfo.getCard_id());
		}
		
		mData.setMobile_model(DeviceUtil.getInstance().getDeviceModel());
		mData.setSp_id(getSPID_USING());
		RequestEntityParams requestParams = new RequestEntityParams<>(
				"--WSN_WALLET--", RequestUri.TRANSACTION_GET_TOPUP_MONEY_LIST_URL, mData, new StringParser());
		requestParams.setHeaders(makeRequestHeader());
		showLoadingDialog("获取充值金额");
		RequestManager.getInstance().post(requestParams, new OnResponseListener<String>() {

			@Override
			public void onSuccess(String responseObj) {
				// An empty body only hides the loader: no toast, no amounts, and the screen stays
				// open.
				hideLoadingDialog();
				if(!TextUtils.isEmpty(responseObj)){
					BaseDataBean baseData = JsonUtil.getInstance().deSerializeString(responseObj, BaseDataBean.class);
					if(baseData != null && "0000".equals(baseData.result_code)){
						ResponseRechargeFee resInfo = JsonUtil.getInstance().deSerializeString(baseData.data, ResponseRechargeFee.class);
						// Kept for the later order request, even though setTopupMoneyValues reads
						// the flag itself.
						activity_flag = resInfo.getActivity_flag();
						setTopupMoneyValues(resInfo);
						hideLoadingDialog();
					}else{
						showToast("充值金额获取失败["+(baseData != null? baseData.result_msg:"")+"]");
					}
				}
			}

			@Override
			public void onFailure(int reqCode, String responseInfo) {
                showToast(getString(R.string.get_top_up_money_failure_string));
				hideLoadingDialog();
				// Unlike a non-"0000" reply, a transport failure closes the screen, since nothing
				// can be ordered without amounts.
				finish();
				LogUtil.log("GetTopupMoneyValues-------Failure["+reqCode+"]:"+responseInfo);
			}

		});
	}
	
	void setTopupMoneyValues(ResponseRechargeFee info){
		if(info != null){
			// Button text always comes from recharge_amount; only the tag (the charged value)
			// switches to activity_amount when the flag is "1". For example, text "50" with tag
			// "45" shows 50 but orders 45.
			String show_mount_text = info.getRecharge_amount();
			String recharge_amount;
			if("1".equals(info.getActivity_flag())){
				recharge_amount = info.getActivity_amount();
			} else{
				recharge_amount = info.getRecharge_amount();
			}
			LogUtil.log("recharge_amount---->"+recharge_amount);
			
			if(!TextUtils.isEmpty(recharge_amount)){
				try{
					String[] values = recharge_amount.split(",");
					String[] valuesText = show_mount_text.split(",");
					LogUtil.log("recharge_amount values---->"+values.length);
					
					//only set value; to show  
					if(values.length >= textTopupViews.length){
						int len = textTopupViews.length;
						for(int i=0; i < len; i++){
							textTopupViews[i].setText(valuesText[i]);
							textTopupViews[i].setTag(values[i]);
						}
						changeTopupMoneyItemState(textTopupViews[0]);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gives each button its default background and routes its taps to onClick.
	 */
	private void initTopupMoneyItemState(){
		int len = textTopupViews.length;
		for(int i=0; i< len; i++){
			if(textTopupViews[i] != null){
				textTopupViews[i].setBackgroundResource(R.color.v_textview_duck_black);
				textTopupViews[i].setOnClickListener(this);
			}
		}
	}


	private void changeTopupMoneyItemState(View view){

		// A missing tag becomes "0", so a button never filled from the server yields Pop_money 0
		// and the next-step check asks the user to choose.
		String newTopUpMoney = String.valueOf(view.getTag()!=null? view.getTag():"0");
        String newNormalTopUpMoney =String.valueOf(((TextView) view).getText() != null?((TextView) view).getText():"0");
		int len = textTopupViews.length;
		for(int i=0; i< len; i++){
			if(textTopupViews[i] != null){
				// Highlights only the view with the same id as the tapped one and resets the other
				// three.
				textTopupViews[i].setBackgroundResource(textTopupViews[i].getId() == view.getId() ?
						R.drawable.pay_add : R.drawable.pay_number);
			}
		}
		if(!TextUtils.isEmpty(newTopUpMoney)){
				if(!TextUtils.isEmpty(newNormalTopUpMoney)){
				setNormalPopmoney(Float.valueOf(newNormalTopUpMoney));
			}
				// Sets the charged amount from the tag; e.g. tag "50" becomes 5000.
				setPopMoney(Float.valueOf(newTopUpMoney));
		}
	}

	/**
	 * 如果充值前余额为负，充值后不能充为负数      
	 * 如果充值前为负值，要先补足负值，使其到达0
	 * */
	private boolean checkOverdraftLimit(String money) {
		// Applies only to this one AID; every other card returns false and is never blocked here.
		if ("9156000014010001".equals(mCardInfo.getAid())) {
        // Blocks a top-up that would leave a zero or negative balance at zero or below. Balance
        // -2000 with money 1500: 1500 - 2000 = -500, so true and blocked; money 3000 gives 1000,
        // so allowed.
        if (mCardInfo.getBalance() <= 0
            && ((Double.parseDouble(money) - Math.abs(mCardInfo.getBalance())) <= 0)) {
        	
          return true;
        }
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only opens the NFC status screen; this screen stays underneath and resumes when the user
		// returns.
		if (NetWorkUtils.checkNFCDisable(this)) {
			startActivity(new Intent(this, NfcStatusActivity.class));
		}
		new ScreenControl(this).notAllowDim();
		
		if(mCardInfo.getAid()!=null){
			// Analytics event named by AID plus "CARDTOPUP", sent on every resume.
			MobclickAgent.onEvent(this,mCardInfo.getAid()+EVENT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new ScreenControl(this).allowDim();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_carpup_cq;
	}

	@Override
	protected void initSubViews() {
		// Must run before anything else here, since every later step reads mCardInfo.
		mCardInfo = (CardInfo) getIntent().getExtras().getSerializable("cardInfo");
		setTitle("确认订单");
		// Stop before loading amounts when the balance is 99800 or more. Amounts are in hundredths
		// (checkTopUpMoneyValue's toast divides by 100), so this is 998.00 and below the 1000 cap
		// in the message.
		if (mCardInfo.getBalance() >= 99800) {
			showToast("卡内余额已达上限1000元，无法充值");
			finish();
		} else {
			initErrMsg();
			initTopupMoneyItemViews();
			((ImageView) findViewById(R.id.pay_channel_icon)).setImageResource(R.drawable.ic_alipay);
			((TextView) findViewById(R.id.pay_channel_txt)).setText(R.string.alipay_text);
			// Room left under the cap, in hundredths. With a balance of 30000 this is 70000, so a
			// 80000 top-up is rejected in checkTopUpMoneyValue.
			MAX_MONEY = MAX_MONEY_LIMIT - mCardInfo.getBalance();
			new ScreenControl(this).notAllowDim();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private boolean checkBJCardValidity() {
        if ("9156000014010001".equals(mCardInfo.getAid())) {
			// Formatting today and parsing it back drops the time of day, so both values are
			// midnight and compare as whole days.
			SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd");
			try {
				long date_now = format.parse(format.format(new Date())).getTime();
				long date_start = format.parse(mCardInfo.getValidity()).getTime();
				
				LogUtil.log("[validateBJCardException]date_now:"+date_now+"  date_start:"+date_start);
				// True while today is on or before the card's validity date; an unparseable date
				// counts as expired. Other AIDs always pass.
				return date_now <= date_start;
			} catch (ParseException e) {
				LogUtil.log("[ParseException]:" + e.toString());
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quota_50:
		case R.id.quota_100:
		case R.id.quota_150:
		case R.id.quota_200:
			changeTopupMoneyItemState(v);
			break;
		case R.id.btn_next:
			// Checks run in order: a chosen amount, expiry, overdraft; the cap and network checks
			// follow in checkTopUpMoneyValue.
			if(Pop_money == 0){
				showToast("请选择您要充值的金额");
				return;
            }
			if(!checkBJCardValidity()) {
				showConfirmDialog("卡片已过期");
				return;
			}
			
			if(checkOverdraftLimit(String.valueOf(Pop_money))){
				showConfirmDialog("充值后金额必须大于0");
				return;
			}
			
			doCardTopup();
			break;
		}
	}

	
	private void doCardTopup() {
		if (checkTopUpMoneyValue()) {
			cardTopupPre();
		} 
	}
	
	boolean checkTopUpMoneyValue() {
		boolean status = false;
		if(Pop_money<=0){
			showToast("充值金额必须大于0");
		}else{
			int nCardBalance = mCardInfo.getBalance();
		// Pop_money and MAX_MONEY are both in hundredths; the toast converts the balance back by
		// dividing by 100, so 30000 shows as 300.00.
		if (Pop_money > MAX_MONEY) {
			showToast("充值后卡内余额不能超过1000元，当前卡内余额:"
				+ Utils.toAmountString((float) nCardBalance / 100));
		} else  if (!Utils.checkNetworkEnable(TransitCardTopUpActivity.this)) {
			showToast(getString(R.string.toast_network_disable));
		} else {
			status = true;
		}
	  }

	return status;
	}

	void cardTopupPre() {
		showLoadingDialog(getResources().getString(R.string.tip_charge_ing));
		
		// Without a card number, one is read from the card first; the order request only follows
		// once it is filled in.
		if (mCardInfo.getCard_number() == null) {
			WSOperateUtil.transQuery(mCardInfo.getAid(),
					new WSOperateUtil.OnWSOperatorListener() {

				@Override
				public void onSuccess(int commandCode, String result, String data, String msg) {
					// A non-"0" result leaves the loading dialog up and stops the flow with no
					// message.
					if (result.equals("0")) {
						//转化JSON并提取cardnumber     解析
						CardBaseSe cSe = JsonUtil.getInstance().deSerializeString(data, CardBaseSe.class);
						if (cSe != null) {
							mCardInfo.setCard_number(cSe.getCard_number());
							getTopupOrderNum();
						} else {
							hideLoadingDialog();
						}
					}
				}
					@Override
                public void onError(String result_code, String result_msg) {
                      hideLoadingDialog();
                }
					});
		}else{
					getTopupOrderNum();
           }
	}
	
	/**
	 * Ordering type "2" with the amount converted to whole units: 5000 becomes 50.0. The reply
	 * arrives in onTradeNOMade.
	 */
	private void getTopupOrderNum(){
		LogUtil.log("--WSN_WALLET--Pop_money="+Pop_money);
		getTradeOrderNum(mCardInfo.getAid(), mCardInfo.getCard_number(),
				"2", mCardInfo.getCard_type_column(),Pop_money/100.0,activity_flag);
			}

	/**
	 * 充值
	 */
	void cardTopup(String token) {
		showLoadingDialog(getResources().getString(R.string.tip_charge_ing));

		// 附加信息：手机号
		String extra_info = String.format("mobnum=%s", InitParams.getMobileNumByCplc(WalletApplication.getInstance()));

		WSOperateUtil.cardTopup(mCardInfo.getAid(), token, new WSOperateUtil.OnWSOperatorListener() {

			@Override
			public void onSuccess(int commandCode, String result, String data, String msg) {
				// Success here means the card write finished; the balance is then reread from the
				// card instead of added up locally.
				finishTopUp(true);
			}

			@Override
			public void onError(String result_code, String result_msg) {
				String error_code = result_code;
				
				if("9156000014010001".equals(mCardInfo.getAid())){
					try {
						JSONObject jsonObject = new JSONObject(result_msg);
						// For this AID the error code comes from a JSON "code" field, defaulting
						// to "0000"; a message that is not JSON keeps result_code.
						error_code = jsonObject.optString("code", "0000");
					} catch (JSONException e) {
						LogUtil.log("[cardTopup]JSONException:"+e.toString());
					}
				}
				finishTopUp(false, error_code);
			}

		}, extra_info);
	}

	/**
	 * errmsg is only read on the failure path, and only its first element.
	 */
	private void finishTopUp(boolean sucess, String... errmsg){
		if (sucess) {
			reSearchCardInfoSE();
		} else {
			hideLoadingDialog();
			
			if("9156000014010001".equals(mCardInfo.getAid())){
				String errCode = "";
				if(errmsg != null && errmsg.length > 0){
					errCode = errmsg[0];
				}
				
				// The code's length picks the dialog's category: a code longer than four
				// characters gives "01", e.g. "10025"; shorter ones like "E01" give "02".
				String message = String.format(getString(R.string.bj_err_msg_11), (errCode.length() > 4 ? "01":"02"), errCode);
				showBJTopUpFailureDialog(message);
			} else{
				showReverseDialog(true, true);
			}
		}
	}
	
	/**
	 * 弹框-北京卡充值失败的情况
	 * @param message
	 */
	private void showBJTopUpFailureDialog(String message){
		mDialog = new DialogCommonNew(mcontext, new DialogCommonNew.OnViewClickListener() {

			@Override
			public void onContentClick(View v) {
			}

			@Override
			public void onConfirmClick(View v) {
				// Refund uses the same orderno and type "2" as the order; the result comes back in
				// onRefundMoneyResult.
				mDialog.cancel();
                DialogUtils.showLoadingDialog(TransitCardTopUpActivity.this, "正在申请退款");
				refundMoney(orderno, "2");
			}

			@Override
			public void onCancelClick(View v) {
				mDialog.cancel();
                // Dials the configured service number and closes the screen, leaving the order
                // unrefunded here.
                DeviceUtil.call(TransitCardTopUpActivity.this, InitConstantParam.getServiceNumber(WalletApplication.getInstance()));
				finish();
			}

			@Override
			public void dialogDismiss() {

			}
		});
		mDialog.setContent(message);
		mDialog.InitView();
		mDialog.setButtonCancelBackground(R.drawable.retry_pop_ups);
		mDialog.setButtonCancelText(R.string.btn_apply_contact_service);
		
		mDialog.setButtonConfirmText(R.string.btn_apply_refund);
		mDialog.setButtonConfirmBackground(R.drawable.confirmation_box);
		mDialog.show();
	}
	
	private void showConfirmDialog(String message) {
		// Single-button dialog with no listener, so dismissing it just leaves the user on this
		// screen.
		DialogCommon dialogCommon = new DialogCommon(this, null);
		dialogCommon.setContent(message);
		dialogCommon.setButonSingleVisible();
		dialogCommon.show();
	}

	/**
	 * 重新读取CardInfo
	 */
	private void reSearchCardInfoSE()
	{
		WSOperateUtil.cardInfoQueryFromSE(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener()
		{
			@Override
			public void onSuccess(int commandCode, String result, String data, String msg){
				LogUtil.log(TAG + " cardQuery data=" + data);
				CardInfo cardinfoSE = JsonUtil.getInstance().deSerializeString(data, CardInfo.class);
				if (cardinfoSE != null)
				{
					HashMap<String,String> map = new HashMap<String,String>();
					// Analytics record of AID, device CPLC, balance before and balance read after
					// the top-up.
					String  instanceId_cplc = mCardInfo.getAid()+"|"+ InitParams.getCplc(WalletApplication.getInstance());
					map.put("top_success_log", instanceId_cplc+"|"+ String.valueOf(mCardInfo.getBalance())+"|"+String.valueOf(cardinfoSE.getBalance()));
					MobclickAgent.onEvent(WalletApplication.getInstance(), "EVENT_ONEPLUS_TOPUP_CARD_SUCCESS",map);

					// Copied only now, so the result page shows the displayed amount only for a
					// confirmed write.
					top_up_money=Normal_pop_money;
					mCardInfo.setBalance(cardinfoSE.getBalance());
					mCardInfo.setActivation_status(cardinfoSE.getActivation_status());
					mCardInfo.setCard_number(cardinfoSE.getCard_number());
					mCardInfo.setInstance_id(cardinfoSE.getInstance_id());
					mCardInfo.setInstall_status(cardinfoSE.getInstall_status());

					// Refreshes the cached card list so other screens show the new balance.
					CardinfoUtils.updateCardListCached(TransitCardTopUpActivity.this, mCardInfo, true);
					
					showTopUpResult();
				} else {
					// A reply that does not parse is routed into the same error dialog with code
					// "-1".
					onError("-1", "unknown error");
				}
			}

			@Override
			public void onError(String result_code, String result_msg){
				LogUtil.log(TAG + " cardQuery failure");
				hideLoadingDialog();
				DialogCommon.OnViewClickListener listener = new DialogCommon.OnViewClickListener()
				{
					@Override
					public void onConfirmClick(View view)
					{
						finish();
					}

					@Override
					public void onCancelClick(View view)
					{
					}


					@Override
					public void onContentClick(View v) {

					}

					@Override
					public void dialogDismiss() {

					}
				};
				// mapErrorMsg supplies a readable message when it has the code; otherwise the raw
				// code and message are shown. Confirming closes the screen.
				if (mapErrorMsg.containsKey(result_code))
					DialogUtils.showMessageDialog(TransitCardTopUpActivity.this, mapErrorMsg.get(result_code), listener);
				else
					DialogUtils.showMessageDialog(TransitCardTopUpActivity.this, "[" + result_code + "]" + result_msg, listener);
			}
		});
	}

	/**
	 * 充值成功，跳转至充值结果页面
	 */
	private void showTopUpResult(){
		hideLoadingDialog();
		Intent intent = new Intent();
		intent.setClass(this, TopupResultActivity.class);
		// Tells subscribers the card data changed before this screen finishes.
		EventBus.getDefault().post(new EventMessage(259));
		// EXTRA_MONEY is in hundredths, and EXTRA_BALANCE is the balance just reread from the
		// card.
		intent.putExtra("EXTRA_ORDER_NO", orderno);
		intent.putExtra("EXTRA_MONEY", top_up_money);
		intent.putExtra("EXTRA_BALANCE", mCardInfo.getBalance());
		intent.putExtra("EXTRA_TYPE", 1);
		intent.putExtra("cardInfo", mCardInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * finishTopUp always calls this with both flags true, so the default text, an enabled retry
	 * button and a refund button are shown.
	 */
	private void showReverseDialog(boolean retry, boolean refund)
	{
		mDialog = new DialogCommonNew(mcontext, new DialogCommonNew.OnViewClickListener()
		{

			@Override
			public void onContentClick(View v){
			}

			@Override
			public void onConfirmClick(View v){
				mDialog.cancel();
				if (refund)
				{
					DialogUtils.showLoadingDialog(TransitCardTopUpActivity.this, "正在申请退款");
					refundMoney(orderno, "2");
				}
				else
				{
					finish();
				}
			}

			@Override
			public void onCancelClick(View v){
				if (retry)
				{
					// Retry asks for a fresh token for the same order and writes again through
					// onTokenResult, without paying again.
					getToken(orderno);
				}
				else
				{
					finish();
				}

			}

			@Override
			public void dialogDismiss() {
			}
		});
		mDialog.setContent(getString(R.string.recharge_failed_retry_text));
		if(!retry){
			mDialog.setContent("圈存失败不可重试，请申请退款");
		}else if(!refund){
			mDialog.setContent("圈存失败，请点击重试");
		}
		mDialog.InitView();
		mDialog.setButtonCancelBackground(R.drawable.retry_pop_ups);
		mDialog.setButtonCancelText(R.string.btn_retry_text);
		mDialog.setButtonCancelEnable(retry);
		if(refund){
			mDialog.setButtonConfirmText(R.string.btn_apply_refund);
		}else{
			mDialog.setButtonConfirmText(R.string.btn_apply_refund_cancel);
		}
		mDialog.setButtonConfirmBackground(R.drawable.confirmation_box);
		mDialog.show();
	}//showReverseDialog over

	private void setPopMoney(float user_input_popmoney)
	{
		// Truncates to an int, so the float must come out at or just above the whole number of
		// hundredths.
		Pop_money = (int)(user_input_popmoney * 100);
	}

	public void setNormalPopmoney(float normal_pop_money){
		Normal_pop_money=(int)(normal_pop_money * 100);
	}

	@Override
	public void onTradeNOMade(String transtSN,String orderData)
	{
		if (!TextUtils.isEmpty(transtSN))
		{
			Log.d("--WSN_WALLET--", "orderNumber----->" + transtSN);
			orderno = transtSN;
			if(RequestUri.IsNeedPay){
				hideLoadingDialog();
				// The amount passed to payment is in whole units: 5000 becomes "50.0".
				pay(this, mCardInfo.getCard_name() + "充值", orderno, orderData, String.valueOf((float) Pop_money / 100));
			}else
				skipPay(orderno,orderData);
		}
		else
		{
			showToast("获取订单号失败!");
			hideLoadingDialog();
		}

	}

	@Override
	public void onTokenResult(String token)
	{
		if (!TextUtils.isEmpty(token))
		{
			Log.d("--WSN_WALLET--", "token----->" + token);
			cardTopup(token);
		}else{
			// An empty token stops the flow with only the loader hidden and no message.
			hideLoadingDialog();
		}
	}

	@Override
	public void onRefundMoneyResult(String result_code, String result_msg) {
		hideLoadingDialog();
		// Only "0000" counts as a submitted refund; the screen stays open either way.
		if(!"0000".equals(result_code)){
			showToast("申请退款失败，请联系客服!");
		}else{
			showToast("申请退款提交成功!");
		}
	}

	@Override
	public void onPayResult(Message msg) {
		if(msg != null) {
			dealAliPayResult(msg);
		}else {
			DialogUtils.cancleLoadingDialog();
			ToastUtil.showToast(mcontext, "支付失败");
		}
	}
	
	private void dealAliPayResult(Message msg) {
		 // msg.obj is the raw result string from the payment call, which Result parses into fields
		 // including resultStatus.
		 Result resultObj = new Result((String) msg.obj);  

		 if(!RequestUri.IsNeedPay)
			 resultObj.resultStatus = "9000";
		 
		 String resultStatus = resultObj.resultStatus;  

		 // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
		 if (TextUtils.equals(resultStatus, "9000")) {  
			 Utils.log(TAG+ "pay money sucess ");   

			 // Payment done; requesting a token for this order leads to cardTopup through
			 // onTokenResult.
			 getToken(orderno);
		 } else {  
			 // 判断resultStatus 为非“9000”则代表可能支付失败  
			 // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
			 hideLoadingDialog();
			 if (TextUtils.equals(resultStatus, "8000")) {  

				 ToastUtil.showToast(mcontext, "支付结果确认中");  

			 } else if(TextUtils.equals(resultStatus, "6001")) {
				 ToastUtil.showToast(mcontext, "取消支付");
			 }else {  
				 // 其他值就可以判断为支付失败  
				 Utils.log(TAG+ "pay money failed");   
				 ToastUtil.showToast(mcontext, "支付失败");  
			 }  
		 }  
		}
}
