/*
 * Shows a transit card's transaction records by merging two sources into one list. It first posts
 * a request for the card's order list to the server and keeps only orders of type "2". It then
 * always queries the secure element through WSOperateUtil.transQuery and keeps only records of
 * transaction type 2 or 3. Both sets are appended to mRecords, which backs the adapter. The
 * loading dialog opens before the server call and is closed only in the secure-element callbacks,
 * so a failed server call still leads to the second query. Tapping a record opens the detail
 * screen only when it has a business serial number.
 */
package com.rensara.wallet.oneplus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensara.wallet.oneplus.adapter.TransitCardRecordAdapter;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.RequestOrderList;
import com.rensara.wallet.oneplus.model.ResponseOrder;
import com.rensara.wallet.oneplus.model.ResponseOrderList;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.StringParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitCardRecordsActivity extends BaseActivity{

    /**
     * Created with no data; it is filled through updateDataList each time a source returns.
     */
    private TransitCardRecordAdapter mCardRecordsAdapter;
    private ListView mListView;
    /**
     * Holds server orders first, then secure-element records; a tapped list position indexes
     * straight into this list, so the adapter must show it in the same order.
     */
    private ArrayList<ResponseOrder> mRecords = new ArrayList<>();
    private CardInfo mCardInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transit_card_records;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initSubViews(){
        setTitle(getString(R.string.transaction_page_title));
        mListView = (ListView)findViewById(R.id.records);
        // The caller must supply the "cardInfo" extra; its AID keys both the server request and
        // the secure-element query.
        mCardInfo = (CardInfo)getIntent().getExtras().getSerializable("cardInfo");
        mCardRecordsAdapter = new TransitCardRecordAdapter(TransitCardRecordsActivity.this, null);
        mListView.setAdapter(mCardRecordsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only non-negative positions are read from mRecords.
                if (i > -1) {
                    ResponseOrder order = mRecords.get(i);

                    // 有业务流水号的记录才跳转到详情界面
                    if (order.getBiz_serial_no() != null && !Objects.equals(order.getBiz_serial_no(), "")) {
                        Bundle bd = new Bundle();
                        bd.putSerializable("order", order);
                        ActivityHelper.startActivity(TransitCardRecordsActivity.this, TradeRecordDetailActivity.class, bd, true);
                    }
                }
            }
        });

        // Loading starts only after the adapter is attached, so results land in a list that is
        // already shown.
        loadTransatcionRecords();
    }

    private void loadTransatcionRecords() {

        // With no network, neither query runs and no dialog is shown, so the list stays empty.
        if (!NetWorkUtils.checkNetworkEnable(this)) {
            return;
        }

        // The dialog is not cancelable here; it is dismissed only in queryTransFromSe's callbacks.
        DialogUtils.showLoadingDialog(this, false);
        queryTradeRecord();
    }

    void queryTradeRecord() {
        RequestOrderList request = new RequestOrderList();
        // Asks for up to 100 orders; the count is sent as a string.
        request.count = "100";
        request.cplc = InitParams.getCplc(this);
        request.instance_id = mCardInfo.getAid();

        final RequestEntityParams<String, RequestOrderList> params = new RequestEntityParams<String, RequestOrderList>(
                "--WSN_WALLET--", RequestUri.URL_QUERY_RECHARGE_RECORD, request, new StringParser());
        params.setHeaders(makeRequestHeader());
        RequestManager.getInstance().post(params, new OnResponseListener<String>() {

            @Override
            public void onSuccess(String res) {
                // An empty response skips parsing without logging, but every path below still goes
                // on to the secure-element query.
                if (!TextUtils.isEmpty(res)) {
                    BaseDataBean data = JsonUtil.getInstance().deSerializeString(res, BaseDataBean.class);
                    // Only a result_code of "0000" is parsed into orders; any other code is logged
                    // and no orders are added.
                    if (data != null && "0000".equals(data.result_code)) {

                        ResponseOrderList orderList = data.getDataObject(ResponseOrderList.class);
                        if (orderList != null && orderList.getOrders() != null) {
                            // Filtered server orders are appended before any secure-element
                            // records arrive.
                            mRecords.addAll(orderFilter(orderList.getOrders()));
                            mCardRecordsAdapter.updateDataList(mRecords);
                            mCardRecordsAdapter.notifyDataSetChanged();
                        }
                    }else{
                        LogUtil.log("交易记录查询失败");
                    }
                }

                // 继续查询交易记录
                queryTransFromSe();
            }

            @Override
            public void onFailure(int code, String msg) {

                LogUtil.log("交易记录查询失败[" + code + "]" + msg);
                // The failure path also chains to the secure-element query, which is what closes
                // the loading dialog.
                queryTransFromSe();
            }
        });
    }

    // 查询交易记录(SE)
    private void queryTransFromSe(){

        // Uses the same card AID as the server request.
        WSOperateUtil.transQuery(mCardInfo.getAid(), new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int commandCode, String result, String data, String msg) {
                // Records are parsed and shown before the dialog is dismissed.
                analyzeSuccessTransaction(data);
                DialogUtils.cancleLoadingDialog();
            }

            @Override
            public void onError(String result_code, String result_msg) {
                // On error, any server orders already shown stay in the list.
                DialogUtils.cancleLoadingDialog();
            }

        });
    }

    /**
     * Expects a JSON object with a "records" array. Each entry must have an integer
     * transaction_amount. A missing type defaults to 0, a missing status to "0", and a missing
     * time to an empty string passed to ValueUtil.getNowDate.
     */
    private void analyzeSuccessTransaction(String data){
        if (!TextUtils.isEmpty(data)) {
            try {

                JSONObject dataObj = new JSONObject(data);

                // A missing "records" key throws JSONException, which is caught below, so nothing
                // is added.
                JSONArray jsonInventory = dataObj.getJSONArray("records");
                for (int i = 0; i < jsonInventory.length(); i++) {

                    ResponseOrder order = new ResponseOrder();
                    JSONObject jsOrder = (JSONObject) jsonInventory.get(i);

                    // getInt throws if the amount is absent, which stops the loop at that entry.
                    int amount = jsOrder.getInt("transaction_amount");
                    int trade_type = jsOrder.optInt("transaction_type", 0);
                    String trade_time = ValueUtil.getNowDate(jsOrder.optString("transaction_time", ""));
                    String trade_status = String.valueOf(jsOrder.optInt("transaction_status", 0));

                    order.setOrder_amount(amount);
                    order.setOrder_time(trade_time);
                    order.setOrder_status(trade_status);
                    order.setTrade_type(trade_type);

                    // Only types 2 and 3 are kept. For example, an entry with no transaction_type
                    // defaults to 0 and is dropped.
                    if (trade_type == 2 || trade_type == 3) {
                        mRecords.add(order);
                    }

                }

                LogUtil.log("mRecords size--->"+ mRecords.size());
                // The adapter is refreshed once, after the whole array is read.
                mCardRecordsAdapter.updateDataList(mRecords);
                mCardRecordsAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list of orders whose order_type is "2"; for types "1","2","2" it returns the
     * two "2" orders. A null or empty input is returned unchanged.
     */
    private List<ResponseOrder> orderFilter(List<ResponseOrder> orders){

        if (orders == null || orders.size() == 0)
            return orders;

        List<ResponseOrder> lst = new ArrayList<>();
        for (ResponseOrder ro : orders) {
            if ("2".equals(ro.getOrder_type())) {
                lst.add(ro);
            }
        }

        return lst;
    }

}
