package com.rensara.wallet.oneplus.alipay;

/**
 * The order of an app payment: its number, subject and amount in yuan.
 */
public class AlipayPayBizModel {
    private String out_trade_no;
    private String subject;
    private String total_amount;
    private String product_code = "QUICK_MSECURITY_PAY";

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }
}
