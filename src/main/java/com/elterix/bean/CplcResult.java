/*
 * Shapes the CPLC reply given to other apps, with its code, message and a CplcBean payload. Its
 * fields are only set, ready for serializing.
 */
package com.elterix.bean;

import com.rensara.wallet.oneplus.model.CplcBean;

/**
 * The CPLC answer other apps get: {result_code, result_msg, data: {cplc}}.
 */
public class CplcResult {
    private String result_code;
    private String result_msg;
    private CplcBean data;

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setData(CplcBean data) {
        this.data = data;
    }
}
