/*
 * Returns a transit card's number and its transaction log in one job. The job runs READ BINARY of
 * SFI 15, then READ RECORD of records 1 to LOG_RECORDS from SFI 18. Each full 23-byte record is
 * decoded into an amount, a type and a time.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.bean.Command;
import com.elterix.common.exception.SnowballException;
import com.elterix.common.util.ValueUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A transit card's (input: its AID) card number and transaction log. Each log record holds the
 * serial (2 bytes), overdraft limit (3), amount in cents (4), type (1), terminal (6), date (4,
 * yyyyMMdd) and time (3, HHmmss); a record the card lacks answers 6A83.
 */
public class WTaskTransQuery implements IWalletServiceTask {
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        String instanceId = taskParam.getInputParam();
        // The input is the bare AID, not JSON; a null or empty one fails with 410002.
        if (ValueUtil.isEmpty(instanceId)) {
            throw new SnowballException("inputParam参数为空", 410002);
        }
        Command[] commands = new Command[BusinessCardQuery.LOG_RECORDS + 1];
        commands[0] = new Command(BusinessCardQuery.READ_CARD_FILE, "([0-9A-F]{2}){28,}9000");
        for (int i = 1; i <= BusinessCardQuery.LOG_RECORDS; i++) {
            // P1 is the record number, and P2 C4 selects SFI 18 (18 shifted left three bits, plus
            // 4). Record 3 gives "00B203C400".
            commands[i] = new Command(String.format("00B2%02XC400", i), "([0-9A-F]{46}9000|6A83)");
        }
        List<Command> responses = BusinessCardQuery.run(taskParam.getContext(), instanceId, commands);
        JsonArray records = new JsonArray();
        for (Command command : responses.subList(1, responses.size())) {
            String record = command.getResult();
            // 50 hex digits are a full 23-byte record plus 9000; a 6A83 answer, only four digits,
            // is skipped.
            if (record.length() == 50) {
                JsonObject item = new JsonObject();
                // The amount is bytes 5-8, read from hex as an int.
                item.addProperty("transaction_amount", Integer.parseInt(record.substring(10, 18), 16));
                item.addProperty("transaction_type", BusinessCardQuery.transactionType(record.substring(18, 20)));
                // Bytes 16-22 hold the date and time, joined as yyyyMMddHHmmss.
                item.addProperty("transaction_time", record.substring(32, 46));
                item.addProperty("transaction_status", 0);
                records.add(item);
            }
        }
        JsonObject data = new JsonObject();
        // The card number comes from the first response, the SFI 15 file.
        data.addProperty("card_number", BusinessCardQuery.cardFile(responses.get(0).getResult()).get("card_number").getAsString());
        data.add("records", records);
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
