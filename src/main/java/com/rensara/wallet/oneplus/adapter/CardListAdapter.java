package com.rensara.wallet.oneplus.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The card list: each card's picture and name, with its balance once issued, else that it is
 * not opened yet.
 */
public class CardListAdapter extends BaseAdapter {
    private final Activity mActivity;
    private List<CardInfo> mDataList;

    public CardListAdapter(Activity activity, ArrayList<CardInfo> list) {
        mActivity = activity;
        mDataList = list;
    }

    public void updateListViewData(List<CardInfo> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public CardInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.activity_card_list_item, parent, false);
        CardInfo card = getItem(position);
        ((TextView) view.findViewById(R.id.tv_card_name)).setText(card.getCard_name());
        boolean opened = card.getInstall_status() == 2;
        view.findViewById(R.id.card_opened_layout).setVisibility(opened ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.card_unopen_layout).setVisibility(opened ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.balance)).setText(
                mActivity.getString(R.string.string_balance_1, Utils.toAmountString(card.getBalance() / 100f)));
        ((TextView) view.findViewById(R.id.open_card_state)).setText(R.string.card_opened_not);
        String image = imageOf(card);
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.getInstance().displayImage(image, (ImageView) view.findViewById(R.id.card_logo));
        }
        return view;
    }

    /** the card's picture: card_image_active of its data_extra */
    private static String imageOf(CardInfo card) {
        if (TextUtils.isEmpty(card.getData_extra())) {
            return null;
        }
        try {
            return new JSONObject(card.getData_extra()).optString("card_image_active");
        } catch (JSONException e) {
            return null;
        }
    }
}
