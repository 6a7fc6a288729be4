/*
 * Parses a secure-element transaction event into amount, balance, currency and transaction type.
 * Only top-level tags are read, and unknown ones are skipped.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.apdu.util.Utils;
import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.exception.SnowballException;
import com.elterix.common.util.JsonUtil;
import com.google.gson.JsonObject;

/**
 * A transaction event of the secure element ({"instance_id", "data": TLV hex}), parsed here:
 * 9F02 the amount and 9F79 the balance (BCD, cents), 5F2A the currency, 9C the card's
 * transaction type.
 */
public class WTaskConsumeParse implements IWalletServiceTask {
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        JsonObject input = JsonUtil.getInstance().deSerializeString(taskParam.getInputParam(), JsonObject.class);
        // Both keys must be present, or the task fails with 410002.
        if (input == null || !input.has("instance_id") || !input.has("data")) {
            throw new SnowballException("instance_id or data is missing", 410002);
        }
        JsonObject data = new JsonObject();
        data.addProperty("instance_id", input.get("instance_id").getAsString());
        for (String[] tlv : Utils.parseTlv(input.get("data").getAsString())) {
            switch (tlv[0]) {
                case "9F02":
                    // The BCD digits are read as a decimal number, so the value "000000001500"
                    // gives 1500 cents.
                    data.addProperty("amount", Integer.parseInt(tlv[1]));
                    break;
                case "9F79":
                    data.addProperty("balance", Integer.parseInt(tlv[1]));
                    break;
                case "5F2A":
                    // The currency stays as its raw hex code.
                    data.addProperty("currency", tlv[1]);
                    break;
                case "9C":
                    // Mapped through BusinessCardQuery.transactionType and kept as a string: "06"
                    // gives "2", and an unknown type gives "0".
                    data.addProperty("trans_type", String.valueOf(BusinessCardQuery.transactionType(tlv[1])));
                    break;
                default:
                    break;
            }
        }
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
