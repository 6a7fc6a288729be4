/*
 * Shared card-reading helpers for the tasks. run sends a job through the SnowballService's IApdu
 * and turns a non-zero result code into a SnowballException. Each task can therefore chain reads
 * and let a failure propagate to WalletServiceProvider.run. registry parses the contactless
 * registry's GET STATUS answer, while cardFile and transactionType decode transit card data.
 * success and instanceId handle the JSON output and input.
 */
package com.elterix.business.inner;

import android.content.Context;

import com.elterix.apdu.bean.Content;
import com.elterix.apdu.bean.SeConstants;
import com.elterix.apdu.util.Utils;
import com.elterix.business.common.SnowballService;
import com.elterix.common.bean.Command;
import com.elterix.common.bean.TaskResult;
import com.elterix.common.exception.SnowballException;
import com.elterix.common.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the secure element: the contactless registry's applets, and a transit card's (PBOC
 * e-purse) balance, files and transaction log.
 */
public class BusinessCardQuery {
    /** GET STATUS of every applet the contactless registry holds */
    static final String GET_STATUS = "80F24000024F0000";
    /**
     * GET BALANCE of the e-purse (P2 02), expecting a four-byte balance back.
     */
    public static final String GET_BALANCE = "805C000204";
    /** READ BINARY of SFI 15, the card's public application data */
    public static final String READ_CARD_FILE = "00B0950000";
    /** READ BINARY of SFI 05, the issuer's data that holds the full card number */
    public static final String READ_ISSUER_FILE = "00B0850000";
    /** READ RECORD of SFI 18, the transaction log, which keeps at most ten records */
    public static final int LOG_RECORDS = 10;

    /**
     * Runs the commands on the applet and returns them with their responses, or throws the
     * job's code when one fails.
     */
    public static List<Command> run(Context context, String instanceId, Command... commands) throws SnowballException {
        // Builds a job with channel type and media 0 (basic channel, eSE) from the given commands,
        // kept in the order given.
        return run(context, new Content(instanceId, Arrays.asList(commands)));
    }

    /** runs the job, failing with its code */
    public static List<Command> run(Context context, Content job) throws SnowballException {
        TaskResult<Content> result = SnowballService.getInstance(context).getApdu().executeApdu(context, job);
        // Any code other than "0" fails. The code must be numeric; otherwise Integer.parseInt
        // throws NumberFormatException, which WalletServiceProvider.run reports as 499999.
        if (!"0".equals(result.getResult_code())) {
            throw new SnowballException(result.getResult_msg(), Integer.parseInt(result.getResult_code()));
        }
        // Callers read each response with getResult from this list, in the order the commands were
        // sent.
        return result.getData().getCommands();
    }

    /**
     * The registry's applets, each {instance_id, install_status, activation_status}: install
     * "2" once its life cycle reaches personalised (0F), else "1"; activation "1" for the applet
     * activated on the contactless interface, the default card.
     */
    public static JsonArray registry(Context context) throws SnowballException {
        // Sends one GET STATUS covering all applets; the last four hex digits of its response are
        // the status word, which is cut off before parsing.
        String response = run(context, SeConstants.AID_CRS, new Command(GET_STATUS, null)).get(0).getResult();
        JsonArray cards = new JsonArray();
        for (String[] entry : Utils.parseTlv(response.substring(0, response.length() - 4))) {
            String aid = null;
            String state = null;
            // Only tag 61 entries are opened. Inside them, 4F holds the AID and 9F70 holds the
            // two-byte life cycle and activation state; other top-level tags give no fields.
            for (String[] field : "61".equals(entry[0]) ? Utils.parseTlv(entry[1]) : Arrays.<String[]>asList()) {
                if ("4F".equals(field[0])) aid = field[1];
                if ("9F70".equals(field[0])) state = field[1];
            }
            // Entries lacking an AID, or with a state that isn't exactly two bytes, are dropped.
            // State "0F01" gives install "2" and activation "1"; "0700" gives install "1" (07 & 0F
            // is 07) and activation "0".
            if (aid != null && state != null && state.length() == 4) {
                JsonObject card = new JsonObject();
                card.addProperty("instance_id", aid);
                card.addProperty("install_status", (Integer.parseInt(state.substring(0, 2), 16) & 0x0F) == 0x0F ? "2" : "1");
                card.addProperty("activation_status", "01".equals(state.substring(2)) ? "1" : "0");
                cards.add(card);
            }
        }
        return cards;
    }

    /** the registry entry of one applet, or null */
    public static JsonObject registryEntry(Context context, String instanceId) throws SnowballException {
        // Reads the whole registry again on every call and matches the AID regardless of case.
        for (JsonElement card : registry(context)) {
            if (instanceId.equalsIgnoreCase(card.getAsJsonObject().get("instance_id").getAsString())) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The fields of SFI 15 (response hex): the application type at byte 8 (logiccardtype), the
     * serial number at 10-19 (card_number), the start and end dates at 20-23 and 24-27.
     */
    public static JsonObject cardFile(String response) {
        JsonObject card = new JsonObject();
        // Offsets count hex digits, two per byte: byte 8 is digits 16-17 and bytes 10-19 are
        // digits 20-39. The response must hold at least 28 bytes, which the card-file pattern the
        // tasks pass asks for.
        card.addProperty("logiccardtype", response.substring(16, 18));
        card.addProperty("card_number", response.substring(20, 40));
        card.addProperty("startdate", date(response.substring(40, 48)));
        card.addProperty("validity", date(response.substring(48, 56)));
        return card;
    }

    /** BCD yyyyMMdd as yyyy-MM-dd */
    private static String date(String bcd) {
        // The first four digits are taken as the year, then two for the month and two for the day,
        // joined with dashes.
        return bcd.substring(0, 4) + "-" + bcd.substring(4, 6) + "-" + bcd.substring(6, 8);
    }

    /** the card's transaction type as the wallet counts it: 1 top-up, 2 purchase, 3 composite purchase */
    public static int transactionType(String cardType) {
        // Any other card type gives 0.
        switch (cardType) {
            case "02":
                return 1;
            case "06":
                return 2;
            case "09":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * data is stored as its JSON text, so the result's data field is a string holding JSON, not a
     * nested object.
     */
    public static String success(JsonElement data) {
        TaskResult<String> result = new TaskResult<>();
        result.setResult_code("0");
        result.setResult_msg("success");
        result.setData(data.toString());
        return JsonUtil.getInstance().serializeObject(result);
    }

    /** the instance_id of a JSON input, or the failure 410002 */
    public static String instanceId(String input) throws SnowballException {
        JsonObject json = JsonUtil.getInstance().deSerializeString(input, JsonObject.class);
        // A null parse result or a missing key both fail with 410002.
        if (json == null || !json.has("instance_id")) {
            throw new SnowballException("instance_id is missing", 410002);
        }
        return json.get("instance_id").getAsString();
    }
}
