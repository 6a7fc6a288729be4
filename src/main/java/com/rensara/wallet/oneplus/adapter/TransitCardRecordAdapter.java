/*
 * Shows transit card orders (ResponseOrder) in an ArrayAdapter, newest first. updateDataList
 * replaces the contents with the given list sorted by order time, descending. getView reuses rows
 * through a ViewHolder kept as the view tag and hands each item to bindRecordData. bindRecordData
 * picks icon, label, sign and colour from the trade type and status, and formats the amount from
 * hundredths to two decimals.
 */
package com.rensara.wallet.oneplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.model.ResponseOrder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 交通卡交易信息adapter
 */
public class TransitCardRecordAdapter extends ArrayAdapter<ResponseOrder> {

  private LayoutInflater mInflater;
  /**
   * Parses order times with a two-digit year. One instance is shared by every comparison, and
   * SimpleDateFormat is not thread-safe, so sorting must stay on one thread.
   */
  private SimpleDateFormat SDF = new SimpleDateFormat("yy-MM-dd HH:mm:ss");// 日期格式

  public TransitCardRecordAdapter(Context context, List<ResponseOrder> list) {
    // A null list becomes an empty ArrayList, so the adapter always has a backing list. A non-null
    // list is used as the backing list itself.
    super(context, 0,list == null ? new ArrayList<ResponseOrder>() : list);
    mInflater = LayoutInflater.from(context);
  }

  public void updateDataList(List<ResponseOrder> objects) {
    // A null argument leaves the current rows untouched. Otherwise the passed list is sorted in
    // place before its items are copied in.
    if (objects != null) {
      clear();
      // 降序排序
      Collections.sort(objects, new Comparator<ResponseOrder>() {
        public int compare(ResponseOrder lhs, ResponseOrder rhs) {
          // If either time is empty or fails to parse, the pair compares as equal and keeps its
          // input order, since Collections.sort is stable.
          if (!TextUtils.isEmpty(lhs.getOrder_time()) && !TextUtils.isEmpty(rhs.getOrder_time())) {
            Date ldate;
            try {
              ldate = SDF.parse(lhs.getOrder_time());
              Date rdate = SDF.parse(rhs.getOrder_time());
              // Comparing right to left gives descending order: a later lhs sorts before an
              // earlier rhs.
              return rdate.compareTo(ldate);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          }
          return 0;
        }
      });
      // clear and addAll each notify observers, because ArrayAdapter notifies on change by
      // default.
      addAll(objects);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A row is inflated only when none can be recycled. Its holder is kept as the tag so later
    // calls skip the findViewById lookups.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.item_trade_record, null);
      holder.amount = (TextView) convertView.findViewById(R.id.transaction_amount);
      holder.status = (TextView) convertView.findViewById(R.id.transaction_state);
      holder.datetime = (TextView) convertView.findViewById(R.id.transaction_time);
      holder.transaction_icon = (ImageView) convertView.findViewById(R.id.transaction_icon);
      holder.tv_trade_type = (TextView) convertView.findViewById(R.id.tv_trade_type);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    ResponseOrder info = getItem(position);
    bindRecordData(holder, info);

    return convertView;
  }

  private void bindRecordData(ViewHolder holder, ResponseOrder info) {
    if (info != null) {
	if (info.getOrder_time() != null) {
	    holder.datetime.setText(info.getOrder_time());
	}
	String split = "+";
	// The colour is reset on every bind so a recycled row does not keep another record's colour.
	holder.amount.setTextColor(Color.parseColor("#e8ab5b"));
	// Trade type 1 is a top-up. Status "0" or "0000" counts as success, with '+' and the default
	// colour; any other status shows the failed icon and label in white. Every other trade type is
	// shown as a spend with '-'.
	if (info.getTrade_type() == 1) {
	    if ("0".equals(info.getOrder_status())||"0000".equals(info.getOrder_status())) {
	    	holder.transaction_icon.setBackground(getContext().getResources().getDrawable(R.drawable.recharge_icon));
	    	holder.tv_trade_type.setText(R.string.card_inventory_result_success);
	    }else{
	    	holder.amount.setTextColor(Color.WHITE);
	    	holder.transaction_icon.setBackground(getContext().getResources().getDrawable(R.drawable.recharge_failed));
		    holder.tv_trade_type.setText(R.string.card_inventory_result_failed);
	    }
	} else {
	    split = "-";
	    holder.amount.setTextColor(Color.WHITE);
	    holder.tv_trade_type.setText(R.string.card_consume_result_success);
	    holder.transaction_icon.setBackground(getContext().getResources().getDrawable(R.drawable.credit_card));
	}
	// The amount is in hundredths: 1234 becomes 12.34 and 5 becomes 0.05. setScale fixes two
	// decimals, rounding half up, and toPlainString avoids exponent notation.
	BigDecimal b = BigDecimal.valueOf(info.getOrder_amount()).movePointLeft(2);
	holder.amount.setText(split + b.setScale (2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }
  }

  class ViewHolder {
    TextView amount;
    TextView status;
    TextView datetime;
    ImageView transaction_icon;
    TextView tv_trade_type;
  }
}
