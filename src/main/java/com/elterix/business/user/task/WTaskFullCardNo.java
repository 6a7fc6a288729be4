/*
 * Reads the issuer file SFI 05 of the named applet and returns its digits as card_no.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.bean.Command;
import com.elterix.common.exception.SnowballException;
import com.google.gson.JsonObject;

/**
 * The full card number ({"instance_id"}): the digits of SFI 05, without their F padding.
 */
public class WTaskFullCardNo implements IWalletServiceTask {
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        String response = BusinessCardQuery.run(taskParam.getContext(),
                BusinessCardQuery.instanceId(taskParam.getInputParam()),
                new Command(BusinessCardQuery.READ_ISSUER_FILE, null)).get(0).getResult();
        JsonObject data = new JsonObject();
        // Cuts the four-digit status word, then the trailing F padding: "1234567890FFFF9000" gives
        // "1234567890". Fs inside the number are kept.
        data.addProperty("card_no", response.substring(0, response.length() - 4).replaceAll("F+$", ""));
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
