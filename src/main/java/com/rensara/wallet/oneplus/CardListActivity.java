/*
 * Shows the cached card list as the wallet's main screen and keeps it current. On creation it
 * binds the adapter and fills it from the "cache_card_list" preference entry. It then starts a
 * background server refresh, checks the app version and the default NFC payment setting, and sends
 * requests that cache the ad list and the mobile number tied to the CPLC. The refresh task's
 * callback and EventBus messages with codes 256 to 259 both re-read the cache through
 * updateCardDatas. Tapping a card opens details, city selection, issuance or mobile validation,
 * depending on install status, AID and whether a mobile number is stored.
 */
package com.rensara.wallet.oneplus;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.wallet.oneplus.adapter.CardListAdapter;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.business.VersionControl;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.ADInfo;
import com.rensara.wallet.oneplus.model.ADInfoList;
import com.rensara.wallet.oneplus.model.BaseResponse;
import com.rensara.wallet.oneplus.model.CPLCMobileResponse;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.sqliteuser.DatabaseHelperManager;
import com.rensara.wallet.oneplus.task.http.RequestParamsWrapper;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.tasktool.Task;
import com.rensara.wallet.oneplus.tasktool.TaskHandler;
import com.rensara.wallet.oneplus.tasktool.TaskManager;
import com.rensara.wallet.oneplus.tasktool.TaskResult;
import com.rensara.wallet.oneplus.utils.ALLCardKindUtils;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.CardListSortUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.GsonParser;
import com.elterix.net.parser.StringParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 卡片管理列表
 * 
 */
public class CardListActivity extends BaseActivity {

	/**
	 * Created in initData; updateCardDatas dereferences it, so initData has to run before any
	 * reload.
	 */
	private CardListAdapter mCardListAdapter;

	private ListView mListView;

	private BroadcastReceiver mNetworkReceiver;
	//snowball wait dialog
	private View mSpbLayer;
	private DialogCommon payment=null;
	/**
	 * Shared by the adapter and the click handler. updateCardDatas reassigns it and hands the new
	 * list to the adapter, so a clicked position indexes the list the adapter was last given.
	 */
	private ArrayList<CardInfo> mDataList = new ArrayList<CardInfo>();

	/**
	 * Caches a successful ad-list response, status "0", under "cache_ad_list". Other statuses and
	 * transport failures are only logged.
	 */
	private OnResponseListener<? extends Object> listenerGetADListInfo = new OnResponseListener<BaseResponse>() {

		@Override
		public void onSuccess(BaseResponse response) {

			if ("0".equals(response.status)) {
				// The data field is re-parsed from its string form; a null result leaves the
				// previously cached ad list untouched.
				ADInfoList adInfoList = JsonUtil.getInstance().deSerializeString(response.data.toString(), ADInfoList.class);
				if (adInfoList != null) {
					PreferencesUtil.getInstance().keepEntity("cache_ad_list", adInfoList, getApplicationContext());
				}
			} else {
				LogUtil.log("[" + response.status + "]" + response.getMessage());

			}
		}

		@Override
		public void onFailure(int errorCode, String message) {
			LogUtil.log("[" + errorCode + "]" + message);
		}

	};

	private void initData() {
		mCardListAdapter = new CardListAdapter(this, mDataList);
		mListView.setAdapter(mCardListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardInfo cardInfo = mDataList.get(position);
				Bundle   bundle = new Bundle();
				bundle.putSerializable("cardInfo", cardInfo);
				Class<?> clazz;
				// Install status 2 goes to card details, and the fixed AID below opens city
				// selection. Any other card goes to issuance when a mobile number is stored for
				// this CPLC, else to mobile validation first.
				if(cardInfo.getInstall_status()==2){
					clazz = TransitCardDetailsActivity.class;
				}else if("5943542E55534552".equals(cardInfo.getAid())){
					clazz = CityListActivity.class;
				}else{

					//手机号码没有校验 校验后发卡
					if(!TextUtils.isEmpty(InitParams.getMobileNumByCplc(WalletApplication.getInstance()))){
						bundle.putString("MOBILE_NUMBER", String.valueOf(InitParams.getMobileNumByCplc(WalletApplication.getInstance())));
						clazz=TransitCardIssueActivity.class;
					}else{
						clazz = MobileValidationActivity.class;
					}

				}


				ActivityHelper.startActivity(CardListActivity.this, clazz, bundle, true);
			}
		});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_list;
	}

	@Override
	protected void initSubViews() {
		// Registered before the exit check, so the exit path is registered too; onDestroy
		// unregisters in both cases.
		EventBus.getDefault().register(this);
		mSpbLayer = findViewById(R.id.spb_layer);
		mListView = (ListView) findViewById(R.id.listview_cards);

		// Loading runs only when the "exit" extra is empty. The value "exit" finishes at once, and
		// any other non-empty value also skips loading without finishing.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("exit"))) {
			if (getIntent().getStringExtra("exit").equals("exit")){
				finish();
			}

		}else{

			// initData must come first because updateCardDatas calls the adapter it creates.
			initData();
			updateCardDatas();

			// The wait dialog and full SE sync run only when the cache produced no cards, e.g. on
			// first launch; otherwise the server refresh runs silently behind the cached list.
			refreshDataList(mDataList == null || mDataList.size() == 0);
			checkAppVersionAndSetPayment();
			queryADList();
			queryValidateMobileNum();

		}


	}

	/**
	 * Looks up the mobile number bound to this device's CPLC and stores it through InitParams;
	 * card taps here and in the city list read it to choose between issuance and validation. Empty
	 * bodies, non-zero status and parse exceptions are only logged, leaving any stored number in
	 * place.
	 */
	private void queryValidateMobileNum(){
		JsonObject json = new JsonObject();
		json.addProperty("cplc", InitParams.getCplc(WalletApplication.getInstance()));

		RequestParams reqParams = new RequestParams.Builder().setUrl(RequestUri.URL_QUERY_MOBILE_NUM)
				.setParams(new HashMap<String, String>() {
					{
						// The whole JSON body travels as the single form field "requestParam".
						put("requestParam", json.toString());
					}
				}).setParser(new StringParser()).build();

		RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {

			@Override
			public void onSuccess(String result) {

				if(!TextUtils.isEmpty(result)){
					try {

						BaseResponse response = JsonUtil.getInstance().deSerializeString(result, BaseResponse.class);
						// Any exception while reading status or data lands in the catch below and
						// is only logged.
						if (response.getStatus() == 0) {
							CPLCMobileResponse mobileResponse = response.getData(CPLCMobileResponse.class);
							InitParams.setMobileNumByCplc(WalletApplication.getInstance(),mobileResponse.getMobileNo());
						} else {
							LogUtil.log("手机号获取失败："+result);
						}
					}catch(Exception e){

						LogUtil.log("手机号获取失败："+e.toString());
					}
				}else{

					LogUtil.log("请求返回为空");
				}
			}

			@Override
			public void onFailure(int code,String error) {

				LogUtil.log("请求失败");
			}
		});

	}

	/**
	 * Sends the app version code and package name as the request entity; listenerGetADListInfo
	 * handles the reply. The tag is this class's simple name.
	 */
	private void queryADList() {

		ADInfo adInfo = new ADInfo();

		adInfo.setAppVersionCode(String.valueOf(DeviceUtil.getInstance().getVersionCode(this)));
		adInfo.setPackageName(getPackageName());

		RequestParams requestParams = new RequestParams.Builder().setUrl(RequestUri.URL_QUERY_AD_LIST).setParser(new GsonParser<BaseResponse>(BaseResponse.class))
				.setTag(getClass().getSimpleName()).build();

		RequestManager.getInstance().post(RequestParamsWrapper.wrapParamsContainEntity(requestParams, adInfo), listenerGetADListInfo);
	}

	@Override
	protected void setTitleBarLeftView(View titleBarViewGroup, ImageView leftIconView, TextView leftTextView) {
		leftIconView.setVisibility(View.GONE);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setText("公告");

		// The whole left title area, not just the text, opens the announcements list.
		titleBarViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.startActivity(CardListActivity.this, ADListActivity.class, null, true);
			}
		});
	}

	@Override
	protected void setTitleBarRightView(View titleBarViewGroup, ImageView rightIconView, TextView rightTextView) {
		rightIconView.setVisibility(View.VISIBLE);
		rightIconView.setBackgroundResource(R.drawable.about);
		titleBarViewGroup.setVisibility(View.VISIBLE);
		rightTextView.setVisibility(View.GONE);

		// The whole right title area opens settings.
		titleBarViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.startActivity(CardListActivity.this, SettingsActivity.class, null, true);
			}
		});
	}
	/**
	 * Rebuilds the shown list from the cached CardInfoList. When the cache holds cards,
	 * ALLCardKindUtils classifies them, and only its transit card list, sorted by
	 * CardListSortUtils, is displayed. A cache with an empty list shows that list as is; a missing
	 * cache keeps the current mDataList. The adapter is refreshed in every case.
	 */
	public void updateCardDatas() {

		LogUtil.log("---------update cardlist data---------");

		CardInfoList cardInfoList = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class, getApplicationContext());
		if (cardInfoList != null) {
			// Interim value, replaced by the classified transit list whenever the cache list is
			// non-empty.
			mDataList = (ArrayList<CardInfo>) cardInfoList.getList();
			List<CardInfo>  cardsList=cardInfoList.getList();
			if (cardsList!=null&&cardsList.size()>0){
//				对卡进行种类分配
				ALLCardKindUtils allcard= new ALLCardKindUtils();
				allcard.cardSortBY_ACT(cardsList);
				allcard.cardsKinDIV(cardsList);
//				卡列表排序

				CardListSortUtils cardsort=new CardListSortUtils();
				cardsort.sortCardAllDone(allcard.getTransitcardlist());
//				ALL CARD  By Priority
				mDataList = (ArrayList<CardInfo>) allcard.getTransitcardlist();

			}else {
				LogUtil.log("card_list cardListFromCache.getList() is null，havn't any  card ");
			}


		} else {
			LogUtil.log("card_list cardListFromCache is null  ");
		}
		mCardListAdapter.updateListViewData(mDataList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helpers held for this application context.
		DatabaseHelperManager.getInstance().pullDatabaseHelper(getApplicationContext()).releaseAll();
		 EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check plus the reset below stop a second onPause from unregistering the same
		// receiver twice.
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}

		mNetworkReceiver = null;

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("card_list onresume-- ");
		MobclickAgent.onResume(this);
	}


	/**
	 * Delivered on the main thread. Codes 256 to 259 all reload from cache; any other code is
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN )
	public void onEventMainThread(EventMessage emsg){

		switch(emsg.code)
		{
			case 256:
				updateCardDatas();
				break;

			case 257:
				updateCardDatas();
				break;
			case 258:
				updateCardDatas();
				break;
			case 259:
				updateCardDatas();
				break;
		}

	}


	/**
	 * Runs the server refresh through TaskManager and reloads the list from cache in callback.
	 * When showProgressDialog is true, it also calls getWalletFromList and updateCardFromSeNew and
	 * keeps the wait dialog up until the callback. process returns null, and callback ignores its
	 * argument.
	 */
	private void refreshDataList(final boolean showProgressDialog) {

		if (showProgressDialog) {
			showWaitDialog();
		}

		TaskManager.getInstance().dispatchTask(new Task<Object, Object>(0, getApplicationContext(), new TaskHandler<Object, Object>() {
			@Override
			public TaskResult<Object> process(Object tp) {

				ServiceCardList serviceCardList = new ServiceCardList();
				serviceCardList.refreshCardListFromServer(getApplicationContext(), true);

				if (showProgressDialog) {
					serviceCardList.getWalletFromList();
					serviceCardList.updateCardFromSeNew(CardListActivity.this);
				}
				return null;
			}

			@Override
			public void callback(TaskResult<Object> data) {
				updateCardDatas();
				if (showProgressDialog) {
					hideWaitDialog();
				}
			}
		}));
	}

	/**
	 * Runs the version check, then the default-payment check, which may show the NFC payment
	 * prompt.
	 */
	private void checkAppVersionAndSetPayment()
	{
		VersionControl vc = new VersionControl(this,false);
		vc.checkVersion();
		SetPayMent();
	}

	/**
	 * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
	 * first press always show it.
	 */
	private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t shows the toast and sets exitTime to t. A second press at
			// t+1500 ms finishes, while one at t+2500 ms shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - exitTime) > 2000)  
			{
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} 
			else {
				finish();
			}
			res = true;
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	/**
	 * Builds one dialog lazily and reuses it on later calls. Confirm opens the system NFC payment
	 * settings; the other callbacks do nothing. It is shown only when not already showing, so
	 * repeated checks don't stack prompts.
	 */
	public void checkPayMent()
	{
		if (payment==null){
			payment = new DialogCommon(this, new DialogCommon.OnViewClickListener() {
				
				@Override
				public void onContentClick(View v) {
					
				}

				@Override
				public void onConfirmClick(View v) {
					CardListActivity.this.startActivity(new Intent("android.settings.NFC_PAYMENT_SETTINGS"));
				}

				@Override
				public void onCancelClick(View v) {
					
				}

				@Override
				public void dialogDismiss() {
					
				}
			});
		}
		
		if (!payment.isShowing()) {
			payment.setContent("触碰付款需要设置");
			payment.show();
		}
	};

	/**
	 * refreshDataList calls this and hideWaitDialog as a pair, and only when showProgressDialog is
	 * true.
	 */
	public void showWaitDialog(){

		if (mSpbLayer !=null){
			mSpbLayer.setVisibility(View.VISIBLE);
		}
		DialogUtils.showLoadingDialog(this, getString(R.string.sync_card_list_data_string));
	}

	public void hideWaitDialog(){
		if (mSpbLayer !=null){
			mSpbLayer.setVisibility(View.GONE);

		}
		DialogUtils.cancleLoadingDialog();
	}




	/**
	 *  检查是否为默认支付应用,否弹窗提示
	 */
	private void SetPayMent() {
		// The default payment component is read only from API 19 on; older versions do nothing. A
		// different or unset component shows the prompt. A match cancels any open prompt and drops
		// it, so the next mismatch builds a new one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String paymentService = Settings.Secure.getString(
					getContentResolver(), "nfc_payment_default_component");
			if (!"com.rensara.wallet.oneplus/com.rensara.wallet.oneplus.auxiliary.PaymentServiceSE"
					.equals(paymentService)) {
				checkPayMent();
			} else {
				if (payment != null && payment.isShowing()) {
					payment.cancel();
					payment = null;
				}
			}
		}

	}
}
