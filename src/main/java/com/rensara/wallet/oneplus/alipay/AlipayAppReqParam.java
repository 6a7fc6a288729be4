package com.rensara.wallet.oneplus.alipay;

/**
 * The request of an app payment (alipay.trade.app.pay); every field but those marked DontSign
 * is signed.
 */
public class AlipayAppReqParam {
    private String app_id;
    private AlipayPayBizModel biz_content;
    private String charset = "utf-8";
    private String method;
    private String notify_url;
    private String sign_type = "RSA";
    private String timestamp;
    private String version = "1.0";

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBiz_content(AlipayPayBizModel biz_content) {
        this.biz_content = biz_content;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
