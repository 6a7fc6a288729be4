/*
 * Shows one order's details and lets the user ask for a refund. The order arrives as a serialized
 * extra and is rendered by setViewData. Unless its status is "0", queryOrderStatus then refreshes
 * it from the server, replacing the shared order field and rendering again. The bottom button's
 * label and action both depend on the status code: 1001, 1002 and 1006 start a refund through the
 * inherited refundMoney, whose outcome returns in onRefundMoneyResult, and other states just close
 * the screen.
 */
package com.rensara.wallet.oneplus;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.RequestOrderStatus;
import com.rensara.wallet.oneplus.model.RequestUpdateOrderState;
import com.rensara.wallet.oneplus.model.ResponseOrder;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.GsonParser;

public class TradeRecordDetailActivity extends CardBaseActivity {
    TextView status;
    TextView orderNo;
    TextView pay_date_time;
    Button btn_complete;
    ResponseOrder order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_record_detail;
    }

    @Override
    protected void initSubViews() {
        setTitle("订单详情");
        status = (TextView) findViewById(R.id.status);
        orderNo = (TextView) findViewById(R.id.orderNo);
        pay_date_time = (TextView) findViewById(R.id.pay_date_time);
        btn_complete = (Button) findViewById(R.id.btn_complete);

        if (getIntent() != null) {
            // The order is taken from the extras under the key "order"; setViewData and the click
            // handler both read this field later.
            order = (ResponseOrder) getIntent().getExtras().getSerializable("order");
        }
        setViewData();

        // Only orders whose status is not "0" are re-queried; setViewData displays "0" as a
        // completed trade.
        if (!"0".equals(order.getOrder_status())) {
            queryOrderStatus();
        }

        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at click time, so a refresh from queryOrderStatus changes
                // what the button does; these three codes match the ones setViewData labels as
                // refundable.
                if (order.getOrder_status().equals("1001") ||
                        order.getOrder_status().equals("1002") || order.getOrder_status().equals("1006")) {
                    DialogUtils.showLoadingDialog(TradeRecordDetailActivity.this, "提交退款申请");
                    refundMoney(order.getBiz_serial_no(), order.getOrder_type());
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Posts the order's serial number to the status endpoint while the loading dialog is shown. A
     * result code of "0000" replaces order with the returned data and re-renders, any other code
     * leaves the view as it is, and the dialog is cancelled in every case.
     */
    void queryOrderStatus() {
        DialogUtils.showLoadingDialog(this, "查询订单状态...");

        RequestOrderStatus request = new RequestOrderStatus();
        request.biz_serial_no = order.getBiz_serial_no();
        request.payment_channel = "02";
        RequestEntityParams<BaseDataBean, RequestOrderStatus> requestParams = new RequestEntityParams<>(
                "--WSN_WALLET--", RequestUri.URL_QUERY_ORDER_STATUS, request, new GsonParser(BaseDataBean.class));
        requestParams.setHeaders(makeRequestHeader());
        RequestManager.getInstance().post(requestParams, new OnResponseListener<BaseDataBean>() {
            @Override
            public void onSuccess(BaseDataBean data) {
                if ("0000".equals(data.result_code)) {
                    order = data.getDataObject(ResponseOrder.class);
                    setViewData();
                }
                DialogUtils.cancleLoadingDialog();
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                DialogUtils.cancleLoadingDialog();
                showToast("订单状态查询失败!");
                // With the status unknown, the button is hidden so the stale status cannot drive a
                // refund request.
                btn_complete.setVisibility(View.GONE);
                LogUtil.log("queryOrderStatus[" + status + "]" + errorMsg);
            }
        });
    }

    private void setViewData() {
        if (null != order) {
            status.setText(order.getOrder_status_desc());
            orderNo.setText(order.getBiz_serial_no());
            pay_date_time.setText(order.getOrder_time());
            String mOrderState = order.getOrder_status();
            // Code 1004 disables the button with a refund-in-progress label, and other codes leave
            // the button unchanged. For "0", the server's description is also overridden with a
            // success text.
            if (mOrderState.equals("1001") || mOrderState.equals("1002") || mOrderState.equals("1006")) {
                btn_complete.setText("申请退款");
                btn_complete.setEnabled(true);
            } else if (mOrderState.equals("1004")) {
                btn_complete.setText("退款中");
                btn_complete.setEnabled(false);
                btn_complete.setBackgroundResource(R.drawable.retry_pop_ups);
            } else if (mOrderState.equals("0")) {
                status.setText("交易成功");
            }
        }
    }

    @Override
    public void onTradeNOMade(String biz_serial_no, String order_info) {

    }

    @Override
    public void onPayResult(Message message) {

    }

    @Override
    public void onRefundMoneyResult(String result_code, String result_msg) {
        // Closes the dialog opened by the refund click; "0000" ends the screen, while any other
        // code shows the server message and keeps the screen open.
        DialogUtils.cancleLoadingDialog();
        if (!"0000".equals(result_code)) {
            showToast(result_msg);
        } else {
            finish();
        }
    }

    @Override
    public void onTokenResult(String string) {
        //do nothing;
    }

}
