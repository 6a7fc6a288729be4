package com.rensara.wallet.oneplus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A RecyclerView adapter over a list, which may be null, with one click listener for its items.
 */
public abstract class SBTRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mDataList;
    protected View.OnClickListener itemOnClick;

    public SBTRecyclerAdapter(List<T> list) {
        mDataList = list;
    }

    public T getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setItemOnClick(View.OnClickListener itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    /** shows this list instead */
    public void updateListView(List<T> list) {
        mDataList = list;
        notifyDataSetChanged();
    }
}
