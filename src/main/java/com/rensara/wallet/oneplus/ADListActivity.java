/*
 * Lists cached announcements in a vertical RecyclerView, reading them from preferences rather than
 * the network, and swaps in an empty-state tip when the cache holds nothing.
 */
package com.rensara.wallet.oneplus;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensara.wallet.oneplus.adapter.ADListAdapter;
import com.rensara.wallet.oneplus.model.ADInfo;
import com.rensara.wallet.oneplus.model.ADInfoList;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ADListActivity extends BaseActivity {

    /**
     * Starts as an empty list so the size check below still works when no cache entry exists.
     */
    List<ADInfo> mDataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_list;
    }

    @Override
    protected void initSubViews() {
        setTitle(getString(R.string.title_ad));
        RecyclerView list_view_ad = (RecyclerView)findViewById(R.id.list_view_ad);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        list_view_ad.setLayoutManager(linearLayoutManager);
        // The list comes only from the "cache_ad_list" preference entry, so it shows whatever was
        // last stored there.
        ADInfoList list = PreferencesUtil.getInstance().getEntity("cache_ad_list",ADInfoList.class,getApplicationContext());
        if(list!=null) {
            mDataList = list.getAdList();
        }
        if(mDataList.size()>0) {
            ADListAdapter mAdListAdapter = new ADListAdapter(this, mDataList);
            list_view_ad.setAdapter(mAdListAdapter);
        }
        else{
            // With no items the adapter is never set; the tip is shown and the list is hidden.
            findViewById(R.id.empty_tip).setVisibility(View.VISIBLE);
            list_view_ad.setVisibility(View.GONE);
        }
    }
}
