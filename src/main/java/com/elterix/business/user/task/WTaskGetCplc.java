package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.bean.Command;
import com.elterix.common.exception.SnowballException;
import com.google.gson.JsonObject;

/**
 * The CPLC, by GET DATA 9F7F on the card manager; read once and cached unless the input is
 * "refresh".
 */
public class WTaskGetCplc implements IWalletServiceTask {
    private static String cplc;

    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        if (cplc == null || "refresh".equals(taskParam.getInputParam())) {
            String response = BusinessCardQuery.run(taskParam.getContext(), "cplc",
                    new Command("80CA9F7F00", "9F7F2A[0-9A-F]{84}9000")).get(0).getResult();
            cplc = response.substring(6, response.length() - 4);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cplc", cplc);
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
