/*
 * Reports one transit card. It parses the instance_id and reads the card's registry status. It
 * then runs GET BALANCE and READ BINARY of SFI 15 as one job on the applet, and merges the decoded
 * fields into one JSON.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.bean.Command;
import com.elterix.common.exception.SnowballException;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One transit card ({"instance_id"}): balance in cents, card number, dates and type, with its
 * install and activation status from the registry.
 */
public class WTaskCardQuery implements IWalletServiceTask {
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        Context context = taskParam.getContext();
        String instanceId = BusinessCardQuery.instanceId(taskParam.getInputParam());
        // Read before the applet job. A null entry (an applet the registry doesn't list) falls
        // back to install 2 and activation "0".
        JsonObject status = BusinessCardQuery.registryEntry(context, instanceId);
        List<Command> responses = BusinessCardQuery.run(context, instanceId,
                new Command(BusinessCardQuery.GET_BALANCE, "[0-9A-F]{8}9000"),
                new Command(BusinessCardQuery.READ_CARD_FILE, "([0-9A-F]{2}){28,}9000"));
        JsonObject data = BusinessCardQuery.cardFile(responses.get(1).getResult());
        data.addProperty("instance_id", instanceId);
        // Eight hex digits cast to a 32-bit int: "000003E8" gives 1000 cents.
        data.addProperty("balance", (int) Long.parseLong(responses.get(0).getResult().substring(0, 8), 16));
        // The registry holds install_status as the string "1" or "2"; getAsInt turns it into a
        // number here.
        data.addProperty("install_status", status == null ? 2 : status.get("install_status").getAsInt());
        data.addProperty("activation_status", status == null ? "0" : status.get("activation_status").getAsString());
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
