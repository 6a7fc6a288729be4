/*
 * Lets the user filter a list of supported cities passed in by the launching intent and, on
 * picking a supported one, forwards the card info and city codes to the next screen. initSubViews
 * binds the views, then setData reads the extras and builds the adapter over the full list, and
 * setViewActions attaches the search watcher. Every text change runs updateSearchList, which
 * refills the shared mSearchList, pushes it to the adapter and toggles the result and no-result
 * layouts. The activity is registered on EventBus in initSubViews and unregistered in onDestroy;
 * an event with code 258 closes it.
 */
package com.rensara.wallet.oneplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rensara.wallet.oneplus.adapter.SelectCityAdapter;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.SupportCityItem;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.rensara.wallet.oneplus.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CitySearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView select_city_list;
    private EditText select_card_edit;
    private View layout_no_search_result, layout_search_result;

    private List<SupportCityItem> mSourceCityList;
    private List<SupportCityItem> mSearchList;
    /**
     * Card info received from the caller; its card id is overwritten with the chosen city's card
     * id before being passed on.
     */
    private CardInfo mCardInfoInfo;
    private SelectCityAdapter mSelectCardAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_support_city_search;
    }

    @Override
    protected void initSubViews() {
        setTitle(R.string.support_lnt_city_list);
        select_city_list = (RecyclerView) findViewById(R.id.select_city_list);
        select_card_edit = (EditText) findViewById(R.id.select_card_edit);
        layout_no_search_result = findViewById(R.id.layout_no_search_result);
        layout_search_result = findViewById(R.id.layout_search_result);
        setData();
        setViewActions();
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unchecked")
    public void setData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Both extras are read from the same Bundle: the card info under "cardInfo" and the
            // full city list under "LNT_CITY_LIST".
            mCardInfoInfo = ((CardInfo) intent.getExtras().getSerializable(
                    "cardInfo"));
            mSourceCityList = intent.getExtras().getParcelableArrayList(
                    "LNT_CITY_LIST");
        }
        ActivityHelper.showInputKeyboard(this, select_card_edit);
        // Created empty here and reused by every search: updateSearchList clears and refills this
        // same list rather than allocating a new one.
        mSearchList = new ArrayList<SupportCityItem>();
        setAdapter();
    }

    void setAdapter() {
        // The adapter starts on the full source list, so every city is shown until the first text
        // change.
        mSelectCardAdapter = new SelectCityAdapter(mSourceCityList, true);
        select_city_list.setAdapter(mSelectCardAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        select_city_list.setLayoutManager(linearLayoutManager);
        mSelectCardAdapter.setItemOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked row carries its SupportCityItem as the view's tag.
                SupportCityItem cardItem = (SupportCityItem) v.getTag();
                // Only an is_support value of "0" continues the flow; any other value shows a
                // not-supported dialog and nothing is launched.
                if ("0".equals(cardItem.getIs_support())) {
                    mCardInfoInfo.setCard_id(cardItem.card_id);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardInfo", mCardInfoInfo);
                    bundle.putString("city_code", cardItem.city_code);
                    bundle.putString("city_bus_code", cardItem.city_bus_code);
                    // With a non-empty mobile number from the CPLC lookup the user goes straight
                    // to card issuing, with the number added as MOBILE_NUMBER; otherwise the same
                    // bundle goes to mobile validation first.
                    if (!TextUtils.isEmpty(InitParams.getMobileNumByCplc(WalletApplication.getInstance()))) {
                        bundle.putString("MOBILE_NUMBER", String.valueOf(InitParams.getMobileNumByCplc(WalletApplication.getInstance())));
                        ActivityHelper.startActivity(CitySearchActivity.this,
                                TransitCardIssueActivity.class, bundle, true);
                    } else {
                        ActivityHelper.startActivity(CitySearchActivity.this,
                                MobileValidationActivity.class, bundle, true);
                    }
                } else {
                    DialogUtils.showMessageDialog(CitySearchActivity.this, "抱歉,您选择的城市暂不支持\n敬请期待!", null);
                }
            }

        });
    }

    public void setViewActions() {
        select_card_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    String contactStr = editable.toString();
                    updateSearchList(contactStr);
                }
            }
        });
    }

    /**
     * Does nothing when the source list is null or empty, so the layouts keep their current
     * visibility.
     */
    void updateSearchList(String contactStr) {
        if (mSourceCityList != null && mSourceCityList.size() != 0) {
            List<SupportCityItem> list = mSearchList;
            list.clear();
            for (SupportCityItem item : mSourceCityList) {
                // The native name is matched case-sensitively and the English name
                // case-insensitively. An empty query matches every item, because contains("") is
                // true. For example, "SHEN" matches an English name "Shenzhen" through the
                // lowercase comparison.
                if (item.city_name.contains(contactStr) || containsCharLetter(item.city_name_en, contactStr)) {
                    list.add(item);
                }
            }
            mSelectCardAdapter.updateListView(list);
            // With zero matches the result list is hidden and the no-result layout shown; with any
            // match the reverse.
            if (list.size() == 0) {
                layout_search_result.setVisibility(View.GONE);
                layout_no_search_result.setVisibility(View.VISIBLE);
            } else {
                layout_search_result.setVisibility(View.VISIBLE);
                layout_no_search_result.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false whenever StringUtil treats the query as empty, so an empty query never matches
     * through the English name. Otherwise it compares both strings lowercased.
     */
    boolean containsCharLetter(String key, String charLetter) {
        if (StringUtil.isEmpty(charLetter)) {
            return false;
        }
        return key.toLowerCase().contains(charLetter.toLowerCase());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are dropped here and the EventBus subscription is removed after the superclass
        // teardown.
        mSearchList = null;
        mSourceCityList = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.code) {
            case 258:
                this.finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }


}
