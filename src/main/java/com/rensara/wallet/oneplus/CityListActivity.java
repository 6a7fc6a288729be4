/*
 * Lists the cities where the card passed in the "cardInfo" extra can be issued, and lets the user
 * pick one or open a search screen. Setup wires the views and creates the adapter with a
 * still-null list, then posts the card's AID as instance_id. A response with resp_code "0" is
 * stored through InitParams, parsed into SupportCityItem objects and sorted by CharListSortHelper
 * for display; with no items the empty view is shown. Picking a supported city continues to
 * issuance or mobile validation with the city codes attached, and EventBus code 258 closes the
 * screen.
 */
package com.rensara.wallet.oneplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.wallet.oneplus.adapter.SelectCityAdapter;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CityListResponse;
import com.rensara.wallet.oneplus.model.ResponseSupportProducts;
import com.rensara.wallet.oneplus.model.SupportCityItem;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.CharListSortHelper;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.ValueUtil;
import com.elterix.common.util.JsonUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CityListActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "CityListActivity";


	private EditText select_card_edit;
	private RecyclerView select_city_list;
	private SelectCityAdapter mSelectCardAdapter;
	private CharListSortHelper mListSortHelper;//拼音排序帮助类
	/**
	 * Sorted list shown by the adapter and handed to the search screen; null until the first
	 * non-empty response arrives.
	 */
	private ArrayList<SupportCityItem> cachedCitylist;//数据供搜索中使用
	private CardInfo mCardInfoInfo;
	
	private Gson mGson = new Gson();
	private ArrayList<ResponseSupportProducts.Product> mSupportCities;
	private View rl_empty;
	private View rl_list;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_support_city_list;
	}

	@Override
	protected void initSubViews() {	
		setTitle(R.string.support_lnt_city_list);
		select_city_list = (RecyclerView) findViewById(R.id.select_city_list);
		select_card_edit=(EditText)findViewById(R.id.select_card_edit);
		rl_list = findViewById(R.id.rl_list);
		rl_empty = findViewById(R.id.rl_empty);
		setViewActions();
		setData();
		EventBus.getDefault().register(this);
	}
	
	public void setData(){

		if(getIntent()!=null){
			Intent intent=getIntent();
			// The "cardInfo" extra is required, since getCityListData reads its AID right after.
			mCardInfoInfo = (CardInfo) intent.getExtras().getSerializable("cardInfo");
		}
		mListSortHelper = new CharListSortHelper();
		setCardListAdapter();
		
		getCityListData();
	}
	
	void getCityListData(){

		// Success and failure both dismiss this dialog, so it never outlives the request.
		DialogUtils.showLoadingDialog(this, getString(R.string.citylist_activity_get_string));

		final JsonObject json=new JsonObject();
		json.addProperty("instance_id",mCardInfoInfo.getAid());
		final String requestParam=json.toString();
		RequestParams requestParams = new RequestParams.Builder()
		.setParams(new HashMap<String, String>(){{
			put("requestParam",requestParam);
		}})
		.setParser(new StringParser())
		.setUrl(RequestUri.URL_GET_ALL_CITY_LIST)
		.setTag(TAG)
		.build();

		 RequestManager.getInstance().post(requestParams,
	                new OnResponseListener<String>() {
	                    @Override
	                    public void onSuccess(String s) {
	                         
	                    	
	   					
	   					if (!ValueUtil.isEmpty(s)) {
	   						CityListResponse rs = JsonUtil.getInstance().deSerializeString(s, CityListResponse.class);
	   						// Only resp_code "0" updates the list; other codes leave the current
	   						// list and just close the dialog.
	   						if(rs!=null&&"0".equals(rs.resp_code)){

	   						  setCities(rs.data);
	   						}
	   					} else {
	   						LogUtil.log(TAG + "------getCityListData->" + s);
	   					}
	   					DialogUtils.cancleLoadingDialog();
	                    }

	                    @Override
	                    public void onFailure(final int errorCode,
	                                          String errorMsg) {
	                    	LogUtil.log(TAG + "getCityListData [" + errorCode + "]" + errorMsg);
	                    	DialogUtils.cancleLoadingDialog();
	                    	 
	                    }

	                   
	                });
	}

	void setCardListAdapter(){

		// Starts with cachedCitylist, still null here; setCities later supplies data through
		// updateListView.
		mSelectCardAdapter = new SelectCityAdapter(cachedCitylist);
		select_city_list.setAdapter(mSelectCardAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		select_city_list.setLayoutManager(linearLayoutManager);
		mSelectCardAdapter.setItemOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportCityItem cardItem =(SupportCityItem) v.getTag();
				// The chosen city's card_id is written into the shared CardInfo before bundling,
				// so it stays on mCardInfoInfo for any later pick.
				if("0".equals(cardItem.getIs_support())){//0：是 1：否
					mCardInfoInfo.setCard_id(cardItem.card_id);
					Bundle   bundle = new Bundle();
					bundle.putSerializable("cardInfo", mCardInfoInfo);
					bundle.putString("city_code", cardItem.city_code);
					bundle.putString("city_bus_code",cardItem.city_bus_code);

					//判断手机号码是否认证
					if(!TextUtils.isEmpty(InitParams.getMobileNumByCplc(WalletApplication.getInstance()))){
						bundle.putString("MOBILE_NUMBER",String.valueOf(InitParams.getMobileNumByCplc(WalletApplication.getInstance())));
						ActivityHelper.startActivity(CityListActivity.this, TransitCardIssueActivity.class, bundle, true);
					}else{
						ActivityHelper.startActivity(CityListActivity.this, MobileValidationActivity.class, bundle, true);
					}

				}else{
					com.rensara.wallet.oneplus.utils.DialogUtils.showMessageDialog(CityListActivity.this,"抱歉,您选择的城市暂不支持,敬请期待!",null);
				}
			}
		});
	}

	void setCities(String data){


		if(!TextUtils.isEmpty(data)){

			// The raw JSON is stored before parsing, so it is saved even when it yields no cities.
			InitParams.setLntCityListData(WalletApplication.getInstance(),data);

			Type type = new TypeToken<ArrayList<JsonObject>>(){}.getType();
			// Parses to generic JsonObjects first, then maps each one to SupportCityItem with the
			// shared Gson.
			ArrayList<JsonObject> jsonObjs  = new Gson().fromJson(data, type);
			ArrayList<SupportCityItem> listOfT = new ArrayList<SupportCityItem>();
			for (JsonObject jsonObj : jsonObjs) {
				SupportCityItem item  = mGson.fromJson(jsonObj, SupportCityItem.class);
				listOfT.add(item);
			}

			if(listOfT.size()>0){

				rl_empty.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);	

					cachedCitylist=(ArrayList<SupportCityItem>)mListSortHelper.sortCardData(listOfT);//对接口返回数据进行排序
					mSelectCardAdapter.updateListView(cachedCitylist);
			}else{

				rl_empty.setVisibility(View.VISIBLE);
				rl_list.setVisibility(View.GONE);
			}

		}
	}

	public void setViewActions(){
		select_card_edit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_card_edit:
			 Intent intent=new Intent(this,CitySearchActivity.class);
				Bundle bundle = new Bundle();
				// Passes the sorted cached list, which is still null if no data has loaded yet.
				bundle.putParcelableArrayList("LNT_CITY_LIST", cachedCitylist);
				bundle.putSerializable("cardInfo", mCardInfoInfo);
				intent.putExtras(bundle);
			 startActivity(intent);
			break;
		case R.id.tv_retry:

			getCityListData();

			break;
		default:
			break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}



	/**
	 * Code 258 closes this screen; on the card list, the same code reloads the cached cards.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN )
	public void onEventMainThread(EventMessage event) {
		switch(event.code)
        {
        case 258:
        	finish();
            break;
      
        default:
        	break;
        }		
	}
}
