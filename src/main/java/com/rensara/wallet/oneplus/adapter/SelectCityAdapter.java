/*
 * Lists SupportCityItem entries as rows that show a city name and its sort letter, grouped under
 * letter headers when not searching. In normal mode, onBindViewHolder uses getSectionForPosition
 * and getPositionForSection to show the header view only on the first row of each letter group.
 * That relies on the list already being ordered by sort letter. In search mode headers stay
 * hidden. Each row carries its item as its tag and shares the itemOnClick listener.
 */
package com.rensara.wallet.oneplus.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.model.SupportCityItem;

import java.util.List;

public class SelectCityAdapter extends SBTRecyclerAdapter<SupportCityItem, SelectCityAdapter.SelectCityViewHolder> {

    public SelectCityAdapter(List<SupportCityItem> list) {
        super(list);
    }

    /**
     * Set only by the two-argument constructor and never changed afterwards, so the header
     * behaviour is fixed for the adapter's life.
     */
    private boolean SEARCH_MODE = false;
    public SelectCityAdapter(List<SupportCityItem> list,boolean isSearch) {
        super(list);
        SEARCH_MODE = isSearch;
    }

    @Override
    public SelectCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) View.inflate(parent.getContext(), R.layout.layout_new_card_select_list_item, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new SelectCityViewHolder(view);
    }
    @Override
    public void onBindViewHolder(SelectCityViewHolder holder, int position) {
        SupportCityItem cardItem = getItem(position);
        if(SEARCH_MODE){
            holder.item_letter.setVisibility(View.GONE);
        }else{
            // Example: with sort letters A, A, B at positions 0 to 2, position 2 gives section
            // 'B', whose first position is 2, so its header shows. Position 1 gives 'A', first
            // found at 0, so its header is hidden.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.item_letter.setVisibility(View.VISIBLE);
            } else {
                holder.item_letter.setVisibility(View.GONE);
            }
        }
        holder.card_name.setText(cardItem.city_name);
        holder.catalog.setText(cardItem.getSortLetters());

        holder.itemView.setTag(cardItem);
        holder.itemView.setOnClickListener(itemOnClick);
    }
    /**
     * 根据列表的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the code of the first char unchanged, for example 'B' gives 66. The sort string
        // must not be empty.
        return mDataList.get(position).getSortLetters().charAt(0);
    }
    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the earliest match wins and each call may walk the whole
        // list. -1 means no row starts with that code.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mDataList.get(i).getSortLetters();
            // The first char is upper-cased before comparing, so only an upper-case section code
            // can match.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public static class SelectCityViewHolder extends RecyclerView.ViewHolder{
        public SelectCityViewHolder(View itemView) {
            super(itemView);
            catalog = (TextView) itemView.findViewById(R.id.catalog);
            card_name = (TextView) itemView.findViewById(R.id.card_name);
            // Header container, shown or hidden per row in onBindViewHolder.
            item_letter = (ViewGroup) itemView.findViewById(R.id.item_letter);
        }

        TextView catalog;
        TextView card_name;
        ViewGroup item_letter;
    }
}
