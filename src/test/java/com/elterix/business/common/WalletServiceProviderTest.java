/*
 * Exercises the wallet service provider under Robolectric against a card image the tests build as
 * JSON: a map from AID to a map from command hex to response hex, with "select" holding each
 * applet's select answer. writeCard builds the image before every test, and save writes it to a
 * temporary file named by the wallet.se.image system property; a test that edits image calls save
 * again before its next provider call. data and code unwrap the provider's string answers, where
 * result_code "0" means success and data is itself a JSON string.
 */
package com.elterix.business.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.rensara.wallet.oneplus.Screens;
import com.rensara.wallet.oneplus.WalletApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The provider as WSTask calls it, on card images the tests write. */
@RunWith(RobolectricTestRunner.class)
public class WalletServiceProviderTest {
    /**
     * The AIDs of the three applets in the image and the CPLC the card manager answers with; the
     * tests compare provider output with these exact strings.
     */
    private static final String BJ = "9156000014010001";
    private static final String YCT = "5943542E55534552";
    private static final String CRS = "A00000015143525300";
    private static final String CPLC = "47905168479171052B006301123456780101470063104700631100000000000000000000000000000001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt by writeCard for every test, since JUnit makes a new instance of the test class for
     * each one.
     */
    private final Map<String, Map<String, String>> image = new HashMap<>();

    /** a card manager, a registry with the Beijing card (personalised, default) and YCT (installed only), the Beijing card */
    @Before
    public void writeCard() throws Exception {
        // The card manager's select answer and its one command, whose response has CPLC between a
        // fixed prefix and the trailing status word.
        applet("A000000151000000", "6F82623C2CB981D9D25F8D6BC9BCD7AB9C540576").put("80CA9F7F00", "9F7F2A" + CPLC + "9000");
        Map<String, String> crs = applet(CRS, "6F0B8409A000000151435253009000");
        // The registry lists BJ and then YCT, each with its own status bytes, which the card-list
        // test expects to come out as install 2 and default, and install 1 and not default.
        crs.put("80F24000024F0000", "610F4F08" + BJ + "9F70020F01" + "610F4F08" + YCT + "9F7002070090" + "00");
        // The only registry command other than the list that has an answer; cardSwitch(BJ) relies
        // on it.
        crs.put("80F0010108" + BJ, "9000");
        Map<String, String> bj = applet(BJ, "6F0A8408" + BJ + "9000");
        // Together with the answers below, this is what cardQuery reads balance 5230, the number,
        // the dates and logiccardtype from, what getFullCardNo reads 100075123456789012 from, and
        // what transQuerySe reads its two records from.
        bj.put("805C000204", "0000146E9000");
        bj.put("00B0950000", "1000000010000001" + "06" + "01" + "00001000751234567890" + "20240101" + "20341231" + "0000" + "9000");
        bj.put("00B0850000", "100075123456789012FF9000");
        bj.put("00B201C400", "0012" + "000000" + "00000190" + "06" + "100000000001" + "20261201" + "083015" + "9000");
        bj.put("00B202C400", "0011" + "000000" + "00001388" + "02" + "100000000002" + "20261130" + "190000" + "9000");
        // Record reads 3 to 10 answer with an error status word, so the log stops at two records;
        // %02X makes the commands 00B203C400 up to 00B20AC400.
        for (int i = 3; i <= 10; i++) {
            bj.put(String.format("00B2%02XC400", i), "6A83");
        }
        save();
    }

    @After
    public void sampleCard() {
        // Runs after every test, whether it passed or failed.
        Screens.sampleCard();
    }

    /**
     * Registers an applet under its AID with its select answer and returns its command map for the
     * caller to fill; calling it again with the same AID replaces the earlier map.
     */
    private Map<String, String> applet(String aid, String select) {
        Map<String, String> applet = new HashMap<>();
        applet.put("select", select);
        image.put(aid, applet);
        return applet;
    }

    private void save() throws Exception {
        File file = new File(folder.getRoot(), "card.json");
        // Serialises the whole image with Gson into card.json in the per-test temporary folder,
        // overwriting the previous save.
        Files.write(file.toPath(), new Gson().toJson(image).getBytes(StandardCharsets.UTF_8));
        System.setProperty("wallet.se.image", file.getPath());
    }

    private static WalletServiceProvider provider() {
        return SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider();
    }

    /** the result's data, after checking that it succeeded */
    private static JsonObject data(String result) {
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        assertEquals(result, "0", json.get("result_code").getAsString());
        // data is a string holding JSON, so it is parsed a second time; the assertion message is
        // the whole result, so a failure shows the provider's code and message.
        return JsonParser.parseString(json.get("data").getAsString()).getAsJsonObject();
    }

    private static String code(String result) {
        // Reads only result_code, for failures that carry no data.
        return JsonParser.parseString(result).getAsJsonObject().get("result_code").getAsString();
    }

    @Test
    public void cplcIsReadFromTheCardManagerAndKeptUntilRefreshed() throws Exception {
        assertEquals(CPLC, data(provider().service("getCplc", "refresh")).get("cplc").getAsString());
        // Keeps the first 78 hex digits of CPLC and replaces the rest, so other differs from CPLC.
        String other = CPLC.substring(0, 78) + "4D5055";
        image.get("A000000151000000").put("80CA9F7F00", "9F7F2A" + other + "9000");
        save();
        // Without "refresh", getCplc still returns the first value after the image changed; only
        // the second refresh returns other.
        assertEquals(CPLC, data(provider().getCplc()).get("cplc").getAsString());
        assertEquals(other, data(provider().service("getCplc", "refresh")).get("cplc").getAsString());
    }

    @Test
    public void cardListGivesEachAppletsInstallAndActivationStatus() {
        JsonArray cards = data(provider().cardListQuery()).getAsJsonArray("card_list");
        // Cards come in the registry's order, BJ first and YCT second.
        assertEquals(2, cards.size());
        JsonObject bj = cards.get(0).getAsJsonObject();
        assertEquals(BJ, bj.get("instance_id").getAsString());
        assertEquals("2", bj.get("install_status").getAsString());
        assertEquals("1", bj.get("activation_status").getAsString());
        JsonObject yct = cards.get(1).getAsJsonObject();
        assertEquals(YCT, yct.get("instance_id").getAsString());
        assertEquals("1", yct.get("install_status").getAsString());
        assertEquals("0", yct.get("activation_status").getAsString());
    }

    @Test
    public void cardQueryReadsBalanceNumberDatesAndStatus() {
        // The argument is JSON carrying instance_id; the dates come back as yyyy-MM-dd.
        JsonObject card = data(provider().cardQuery("{\"instance_id\":\"" + BJ + "\"}"));
        assertEquals(5230, card.get("balance").getAsInt());
        assertEquals("00001000751234567890", card.get("card_number").getAsString());
        assertEquals("2024-01-01", card.get("startdate").getAsString());
        assertEquals("2034-12-31", card.get("validity").getAsString());
        assertEquals("06", card.get("logiccardtype").getAsString());
        assertEquals(2, card.get("install_status").getAsInt());
        assertEquals("1", card.get("activation_status").getAsString());
        assertEquals(BJ, card.get("instance_id").getAsString());
    }

    @Test
    public void transactionLogKeepsTheRecordsTheCardHas() {
        // transQuerySe takes the bare AID rather than JSON; the records come in the order the card
        // returns them, and times as yyyyMMddHHmmss.
        JsonObject log = data(provider().transQuerySe(BJ));
        assertEquals("00001000751234567890", log.get("card_number").getAsString());
        JsonArray records = log.getAsJsonArray("records");
        assertEquals(2, records.size());
        JsonObject purchase = records.get(0).getAsJsonObject();
        assertEquals(400, purchase.get("transaction_amount").getAsInt());
        assertEquals(2, purchase.get("transaction_type").getAsInt());
        assertEquals("20261201083015", purchase.get("transaction_time").getAsString());
        assertEquals(1, records.get(1).getAsJsonObject().get("transaction_type").getAsInt());
        assertEquals(5000, records.get(1).getAsJsonObject().get("transaction_amount").getAsInt());
    }

    @Test
    public void defaultCardSwitchGoesThroughTheRegistry() {
        assertEquals("{\"result_code\":\"0\",\"result_msg\":\"success\"}", provider().cardSwitch(BJ));
        // the registry has no SET STATUS answer for YCT: the card's error status word fails it
        assertEquals("400902", code(provider().cardSwitch(YCT)));
        // An empty AID gives 410002, the same code that issueCard("{}") gives in
        // failuresGiveTheirCodes.
        assertEquals("410002", code(provider().cardSwitch("")));
    }

    @Test
    public void fullCardNumberDropsItsPadding() {
        // Goes through the generic service entry point; card_no has 18 digits, while cardQuery's
        // card_number has 20.
        assertEquals("100075123456789012",
                data(provider().service("getFullCardNo", "{\"instance_id\":\"" + BJ + "\"}")).get("card_no").getAsString());
    }

    @Test
    public void consumeEventIsParsedLocally() {
        String tlv = "9F0206000000000150" + "9F7906000000005080" + "5F2A020156" + "9C0106";
        // The TLV string travels inside the request JSON next to the AID; the test expects amount
        // 150, balance 5080, currency "0156" and trans_type "2".
        JsonObject consume = data(provider().consumeParse("{\"instance_id\":\"" + BJ + "\",\"data\":\"" + tlv + "\"}"));
        assertEquals(BJ, consume.get("instance_id").getAsString());
        assertEquals(150, consume.get("amount").getAsInt());
        assertEquals(5080, consume.get("balance").getAsInt());
        assertEquals("0156", consume.get("currency").getAsString());
        assertEquals("2", consume.get("trans_type").getAsString());
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // an AID the card lacks can't be selected
        assertEquals("499999", code(provider().cardQuery("{\"instance_id\":\"535A542E57414C4C45542E454E56\"}")));
        // a failing status word where no checker is given
        image.get(BJ).put("00B0850000", "6A82");
        // a response that fails its checker
        image.get(BJ).put("805C000204", "146E9000");
        // A single save covers both edits; each of the next two calls runs into a different one.
        save();
        String full = provider().service("getFullCardNo", "{\"instance_id\":\"" + BJ + "\"}");
        assertEquals("400902", code(full));
        // The failing status word appears in the result text itself, and the assertion prints the
        // whole result when it is missing.
        assertTrue(full, full.contains("6A82"));
        // cardQuery now meets the shortened answer to 805C000204 and fails with the same code.
        assertEquals("400902", code(provider().cardQuery("{\"instance_id\":\"" + BJ + "\"}")));
        // a TSM job without its applet, and no such service
        assertEquals("410002", code(provider().issueCard("{}")));
        assertEquals("410003", code(provider().service("getBalance", null)));
    }
}
