package com.rensara.wallet.oneplus.alipay;

import com.rensara.wallet.oneplus.task.util.SignUtils;

import java.util.Map;

public class OrderInfoUtil2_0 {
    /** the signature of the request's signed fields, sorted "key=value&..." unencoded */
    public static String getSign(AlipayAppReqParam param, String rsaKey) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : ObjectUtil.signedFields(param).entrySet()) {
            if (content.length() > 0) content.append('&');
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return SignUtils.sign(content.toString(), rsaKey);
    }
}
