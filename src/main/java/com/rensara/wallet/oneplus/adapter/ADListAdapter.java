/*
 * Shows ADInfo entries in a RecyclerView with one title per row, and opens ADDetailActivity for
 * the tapped entry. onBindViewHolder stores each ADInfo on its title view as the tag. One click
 * listener, shared by all rows, reads that tag back, puts it in a Bundle under "adinfo" and passes
 * the Bundle to ActivityHelper.startActivity, using the activity given to the constructor.
 */
package com.rensara.wallet.oneplus.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.wallet.oneplus.ADDetailActivity;
import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.model.ADInfo;
import com.rensara.wallet.oneplus.utils.ActivityHelper;

import java.util.List;

public class ADListAdapter extends SBTRecyclerAdapter<ADInfo,ADListAdapter.ADListViewHolder> {

    /**
     * Activity that the detail screen is started from. It is held for the adapter's whole
     * lifetime.
     */
    private Activity mActivity;
    public ADListAdapter(Activity activity,List<ADInfo> list) {
        super(list);
        mActivity = activity;
    }

    @Override
    public ADListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it gets no layout params from its root; the
        // next lines give it full width and content height.
        ViewGroup view = (ViewGroup) View.inflate(parent.getContext(), R.layout.activity_ad_list_item, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new ADListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ADListViewHolder holder, int position) {
        ADInfo item = getItem(position);
        // A null item leaves the row as it is, so a recycled row keeps what it last showed.
        if(item != null){
            holder.ad_title.setText(item.getTitle());
            holder.ad_title.setTag(item);
            // Only the title reacts to taps, not the whole row.
            holder.ad_title.setOnClickListener(itemOnclickListener);
        }

    }

    class ADListViewHolder extends RecyclerView.ViewHolder {
        TextView ad_title;
        public ADListViewHolder(View itemView) {
            super(itemView);
            ad_title = (TextView) itemView.findViewById(R.id.ad_title);
        }
    }

    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ADInfo stored in onBindViewHolder, and the Bundle key "adinfo" is the
            // one any reader of this Bundle must use.
            ADInfo item = (ADInfo) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("adinfo",item);
            ActivityHelper.startActivity(mActivity, ADDetailActivity.class,bundle,true);
        }
    };
}
