/*
 * Returns the CPLC, read once from the card manager and kept in a static field. That field is
 * shared by every instance and by WTaskTsm, which calls cplc for each TSM request.
 */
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
        // refresh only clears the cache; the cplc call below then reads the card again.
        if ("refresh".equals(taskParam.getInputParam())) {
            cplc = null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("cplc", cplc(taskParam.getContext()));
        return BusinessCardQuery.success(data);
    }

    /** the cached CPLC, read first when there is none */
    static synchronized String cplc(Context context) throws SnowballException {
        if (cplc == null) {
            // The "cplc" instance id addresses the card manager. The expected response is tag
            // 9F7F, length 2A (42 bytes, 84 hex digits), then 9000.
            String response = BusinessCardQuery.run(context, "cplc",
                    new Command("80CA9F7F00", "9F7F2A[0-9A-F]{84}9000")).get(0).getResult();
            // Drops the six-digit tag and length prefix and the status word, leaving the 84 hex
            // digits of CPLC data.
            cplc = response.substring(6, response.length() - 4);
        }
        return cplc;
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
