// Stand-in for the wallet server and the TSM (trusted service manager, a server that commands the
// secure element): one small HTTP server on 127.0.0.1 doing the work of every endpoint RequestUri
// names, and of the TSM's operations, from the data files in its data folder; what it records
// (orders, SMS codes, bindings, feedback) lives in memory and, where a run reads it, in its state
// folder. Start: java walletserver.WalletServer [port [data folder [state folder]]].
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WalletServer {
    static final String CREATED = "1000", PAID = "1001", FAILED = "1002", REFUNDING = "1004", DONE = "0000";
    private static final Map<String, String> STATUS_DESC = new LinkedHashMap<>();

    static {
        STATUS_DESC.put(CREATED, "待支付");
        STATUS_DESC.put(PAID, "已支付");
        STATUS_DESC.put(FAILED, "写卡失败");
        STATUS_DESC.put(REFUNDING, "退款中");
        STATUS_DESC.put(DONE, "交易成功");
    }

    private final File data;
    private final File state;
    private final String base;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger serial = new AtomicInteger();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mobileByCplc = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public WalletServer(int port, File data, File state) throws IOException {
        this.data = data;
        this.state = state;
        state.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject issuedCards = json(read("issued.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> card : issuedCards.entrySet()) {
            for (JsonElement aid : card.getValue().getAsJsonArray()) {
                issued.add(card.getKey() + "/" + aid.getAsString());
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        WalletServer server = new WalletServer(args.length > 0 ? Integer.parseInt(args[0]) : 18181,
                new File(args.length > 1 ? args[1] : "stubs/walletserver/data"),
                new File(args.length > 2 ? args[2] : "target/wallet-server"));
        System.out.println("wallet server and TSM stand-in on " + server.base());
    }

    /**
     * Starts one on the port of the base URL, unless one already listens there (started by this
     * JVM before); the state goes to target/wallet-server.
     */
    public static void ensureRunning(String baseUrl) throws IOException {
        try {
            new WalletServer(Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1)),
                    new File("stubs/walletserver/data"), new File("target/wallet-server"));
        } catch (BindException e) {
            // already listening
        }
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/wallet/page/") || path.startsWith("/wallet/download/")) {
                File file = new File(data, path.substring(path.lastIndexOf('/') + 1));
                if (!file.isFile()) {
                    reply(exchange, 404, "text/plain", "no such page");
                    return;
                }
                boolean page = path.startsWith("/wallet/page/");
                byte[] content = page ? read(file.getName()).replace("{base}", base).getBytes(StandardCharsets.UTF_8)
                        : Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/octet-stream");
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
                return;
            }
            String answer = route(path, body);
            if (answer == null) {
                reply(exchange, 404, "text/plain", "unknown request " + path);
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", answer);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "bad request: " + e);
        }
    }

    private String route(String path, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/wallet/card/list":
                return cardList(form(text));
            case "/wallet/version/check":
                return version(form(text));
            case "/wallet/mobile/query":
                return mobile(form(text));
            case "/wallet/ad/list":
                return has(form(text), "packageName") ? formOk(json(read("ads.json"))) : formFail("packageName is missing");
            case "/wallet/config/info":
                return config(form(text));
            case "/wallet/agreement":
                return agreement(form(text));
            case "/wallet/feedback":
                return feedback(form(text));
            case "/wallet/sms/send":
                return sendSms(form(text));
            case "/wallet/sms/verify":
                return verifySms(form(text));
            case "/wallet/city/list":
                return cities(form(text));
            case "/wallet/fee/issue":
                return fee(entity(text), "issue");
            case "/wallet/fee/topup":
                return fee(entity(text), "topup");
            case "/wallet/order/create":
                return createOrder(entity(text));
            case "/wallet/order/update":
                return updateOrder(entity(text));
            case "/wallet/order/refund":
                return refund(entity(text));
            case "/wallet/order/list":
                return orderList(entity(text));
            case "/wallet/order/status":
                return orderStatus(entity(text));
            case "/wallet/pay/notify":
                return payNotify(query(text));
            case "/tsm/operation":
                return tsmOperation(form(text));
            case "/tsm/result":
                return tsmResult(form(text));
            default:
                return null;
        }
    }

    // ---- the wallet server

    private String cardList(JsonObject request) throws IOException {
        if (!has(request, "cplc")) {
            return formFail("cplc is missing");
        }
        JsonObject catalogue = json(read("cards.json").replace("{base}", base)).getAsJsonObject();
        catalogue.addProperty("status", "0");
        return catalogue.toString();
    }

    private String version(JsonObject request) throws IOException {
        JsonObject latest = json(read("version.json")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int current;
        try {
            current = Integer.parseInt(request.get("version_code").getAsString());
        } catch (RuntimeException e) {
            answer.addProperty("status", "-1");
            answer.addProperty("message", "version_code is missing");
            return answer.toString();
        }
        if (current >= latest.get("version_code").getAsInt()) {
            answer.addProperty("status", "0");
            answer.addProperty("message", "已是最新版本");
            return answer.toString();
        }
        String apk = latest.get("apk_name").getAsString();
        answer.addProperty("status", "1");
        answer.addProperty("package_name", request.has("package_name") ? request.get("package_name").getAsString() : "");
        answer.addProperty("apk_name", apk);
        answer.addProperty("download_url", base + "/wallet/download/" + apk);
        answer.addProperty("release_notes", latest.get("release_notes").getAsString());
        answer.addProperty("install_type", latest.get("install_type").getAsInt());
        answer.addProperty("md5", md5(Files.readAllBytes(new File(data, apk).toPath())));
        return answer.toString();
    }

    private String mobile(JsonObject request) {
        String mobile = has(request, "cplc") ? mobileByCplc.get(request.get("cplc").getAsString()) : null;
        if (mobile == null) {
            return formFail("未绑定手机号");
        }
        JsonObject bound = new JsonObject();
        bound.addProperty("mobileNo", mobile);
        return formOk(bound);
    }

    private String config(JsonObject request) throws IOException {
        JsonObject config = json(read("config.json").replace("{base}", base)).getAsJsonObject();
        String key = has(request, "keyName") ? request.get("keyName").getAsString() : "";
        if (!config.has(key)) {
            return formFail("unknown keyName " + key);
        }
        JsonObject value = new JsonObject();
        value.addProperty("keyName", key);
        value.addProperty("valueName", config.get(key).getAsString());
        return formOk(value);
    }

    private String agreement(JsonObject request) throws IOException {
        JsonObject answer = new JsonObject();
        if (!has(request, "auth_token")) {
            answer.addProperty("status", 0);
            return answer.toString();
        }
        JsonObject content = new JsonObject();
        content.addProperty("agreement_content", read("agreement.txt"));
        answer.addProperty("status", 1);
        answer.add("data", content);
        return answer.toString();
    }

    private String feedback(JsonObject request) throws IOException {
        JsonObject answer = new JsonObject();
        if (!has(request, "content") || request.get("content").getAsString().trim().isEmpty()) {
            answer.addProperty("status", 0);
            return answer.toString();
        }
        String user = has(request, "user_id") ? request.get("user_id").getAsString() : "";
        append("feedback.txt", now("yyyy-MM-dd HH:mm:ss") + "\t" + user + "\t"
                + request.get("content").getAsString().replace('\n', ' '));
        answer.addProperty("status", 1);
        answer.addProperty("data", "感谢您的反馈");
        return answer.toString();
    }

    private String sendSms(JsonObject request) throws IOException {
        String mobile = has(request, "mobileNo") ? request.get("mobileNo").getAsString() : "";
        if (!mobile.matches("1[3-9][0-9]{9}")) {
            return formFail("手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        append("sms-codes.txt", mobile + " " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", "验证码已发送");
        return answer.toString();
    }

    private String verifySms(JsonObject request) {
        String mobile = has(request, "mobileNo") ? request.get("mobileNo").getAsString() : "";
        String code = smsCodes.get(mobile);
        if (code == null || !has(request, "randomNo") || !code.equals(request.get("randomNo").getAsString())) {
            return formFail("验证码错误");
        }
        if (!has(request, "cplc")) {
            return formFail("cplc is missing");
        }
        smsCodes.remove(mobile);
        mobileByCplc.put(request.get("cplc").getAsString(), mobile);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", "验证成功");
        return answer.toString();
    }

    private String cities(JsonObject request) throws IOException {
        JsonObject all = json(read("cities.json")).getAsJsonObject();
        String aid = has(request, "instance_id") ? request.get("instance_id").getAsString() : "";
        JsonObject answer = new JsonObject();
        if (!all.has(aid)) {
            answer.addProperty("resp_code", "1");
            answer.addProperty("resp_msg", "no cities for " + aid);
            return answer.toString();
        }
        answer.addProperty("resp_code", "0");
        answer.addProperty("resp_msg", "success");
        answer.addProperty("data", all.get(aid).toString());
        return answer.toString();
    }

    private String fee(JsonObject request, String kind) throws IOException {
        JsonObject fees = json(read("fees.json")).getAsJsonObject();
        String card = has(request, "card_id") ? request.get("card_id").getAsString() : "";
        if (!fees.has(card)) {
            return entityFail("1001", "unknown card_id " + card);
        }
        JsonObject fee = fees.getAsJsonObject(card).getAsJsonObject(kind).deepCopy();
        fee.addProperty("card_id", card);
        return entityOk(fee);
    }

    private String createOrder(JsonObject request) {
        for (String field : new String[]{"instance_id", "txn_amt", "pay_type", "cplc"}) {
            if (!has(request, field)) {
                return entityFail("1001", field + " is missing");
            }
        }
        String payType = request.get("pay_type").getAsString();
        int amount;
        try {
            amount = Integer.parseInt(request.get("txn_amt").getAsString());
        } catch (NumberFormatException e) {
            return entityFail("1001", "txn_amt is no number");
        }
        if (amount < 0 || !("1".equals(payType) || "2".equals(payType)) || ("2".equals(payType) && amount == 0)) {
            return entityFail("1001", "bad txn_amt or pay_type");
        }
        String no = "SNB" + now("yyyyMMddHHmmss") + String.format("%04d", serial.incrementAndGet());
        JsonObject order = new JsonObject();
        order.addProperty("biz_serial_no", no);
        order.addProperty("order_type", payType);
        order.addProperty("order_amount", amount);
        order.addProperty("trade_type", "2".equals(payType) ? 1 : 0);
        order.addProperty("order_time", now("yy-MM-dd HH:mm:ss"));
        order.addProperty("instance_id", request.get("instance_id").getAsString());
        order.addProperty("cplc", request.get("cplc").getAsString());
        setStatus(order, CREATED);
        orders.put(no, order);

        String bizContent = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + String.format(Locale.US, "%.2f", amount / 100.0)
                + "\",\"subject\":\"" + ("1".equals(payType) ? "开卡" : "充值") + "\"}";
        String unsigned = "app_id=wallet&biz_content=" + encode(bizContent) + "&method=alipay.trade.app.pay&notify_url="
                + encode(base + "/wallet/pay/notify");
        JsonObject made = new JsonObject();
        made.addProperty("resp_code", "0000");
        made.addProperty("snbOrderNo", no);
        made.addProperty("biz_serial_no", no);
        made.addProperty("notify_url", base + "/wallet/pay/notify");
        made.addProperty("signedData", unsigned + "&sign=" + sha256(unsigned));
        return entityOk(made);
    }

    /** a free order (amount 0) is done without paying */
    private String updateOrder(JsonObject request) {
        JsonObject order = order(request);
        if (order == null || order.get("order_amount").getAsInt() != 0 || !CREATED.equals(status(order))) {
            return entityFail("1003", "no free order to update");
        }
        setStatus(order, PAID);
        return entityOk(new JsonObject());
    }

    private String refund(JsonObject request) {
        JsonObject order = order(request);
        if (order == null || !(PAID.equals(status(order)) || FAILED.equals(status(order)))) {
            return entityFail("1003", "the order can't be refunded");
        }
        setStatus(order, REFUNDING);
        return entityOk(new JsonObject());
    }

    private String orderList(JsonObject request) {
        if (!has(request, "cplc") || !has(request, "instance_id")) {
            return entityFail("1001", "cplc or instance_id is missing");
        }
        int count = has(request, "count") ? Integer.parseInt(request.get("count").getAsString()) : 100;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("cplc").getAsString().equals(request.get("cplc").getAsString())
                    && order.get("instance_id").getAsString().equals(request.get("instance_id").getAsString())) {
                mine.add(order);
            }
        }
        mine.sort((a, b) -> b.get("biz_serial_no").getAsString().compareTo(a.get("biz_serial_no").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject order : mine.subList(0, Math.min(count, mine.size()))) {
            list.add(order);
        }
        JsonObject answer = new JsonObject();
        answer.add("orders", list);
        return entityOk(answer);
    }

    private String orderStatus(JsonObject request) {
        JsonObject order = order(request);
        return order == null ? entityFail("1003", "no such order") : entityOk(order);
    }

    /** the payment service's notice that an order is paid */
    private String payNotify(Map<String, String> notice) {
        JsonObject order = orders.get(String.valueOf(notice.get("out_trade_no")));
        if (order == null || !"TRADE_SUCCESS".equals(notice.get("trade_status")) || !CREATED.equals(status(order))) {
            return "failure";
        }
        setStatus(order, PAID);
        return "success";
    }

    // ---- the TSM

    /**
     * An operation's APDU script, as a list of jobs {instance_id, command_list}. An issue or a
     * top-up needs its order (the token's biz_serial_no) paid or free; a card issued already is
     * refused with 1134, anything else with 9999.
     */
    private String tsmOperation(JsonObject request) throws IOException {
        String operation = has(request, "category") ? request.get("category").getAsString()
                : has(request, "operation") ? request.get("operation").getAsString() : "";
        String aid = has(request, "instance_id") ? request.get("instance_id").getAsString() : "";
        String cplc = has(request, "cplc") ? request.get("cplc").getAsString() : "";
        Map<String, String> token = query(has(request, "token") ? request.get("token").getAsString() : "");
        Map<String, String> extra = query(has(request, "extra_info") ? request.get("extra_info").getAsString() : "");
        JsonObject scripts = json(read("tsm-scripts.json")).getAsJsonObject();
        if (!scripts.has(operation) || !scripts.getAsJsonObject(operation).has(aid) || cplc.isEmpty()) {
            return tsmFail("9999", "no such operation");
        }
        if ("loadinstall".equals(operation) && issued.contains(cplc + "/" + aid)) {
            return tsmFail("1134", "the card is issued already");
        }
        JsonObject order = null;
        if ("loadinstall".equals(operation) || "topup".equals(operation)) {
            order = orders.get(String.valueOf(token.get("biz_serial_no")));
            String type = "topup".equals(operation) ? "2" : "1";
            if (order == null || !type.equals(order.get("order_type").getAsString())
                    || !aid.equals(order.get("instance_id").getAsString())
                    || !(PAID.equals(status(order)) || FAILED.equals(status(order)))) {
                return tsmFail("9999", "the order is not paid");
            }
        }
        String script = scripts.getAsJsonObject(operation).get(aid).toString();
        if (order != null && "topup".equals(operation)) {
            String amount = String.format("%08X", order.get("order_amount").getAsInt());
            script = script.replace("{amount}", amount)
                    .replace("{credit}", sha256("credit:" + aid + ":" + amount).substring(0, 22).toUpperCase(Locale.ROOT));
        }
        String dieId = extra.containsKey("nfc_die_id") ? extra.get("nfc_die_id") : "";
        if (script.contains("{nfc_die_id}")) {
            // a CPLC fix without a die id has nothing to fix; a malformed one is refused
            if (!dieId.isEmpty() && !dieId.matches("[0-9A-Fa-f]{32}")) {
                return tsmFail("9999", "nfc_die_id is malformed");
            }
            script = dieId.isEmpty() ? "[]" : script.replace("{nfc_die_id}", dieId.toUpperCase(Locale.ROOT));
        }

        String session = Long.toHexString(random.nextLong());
        JsonObject job = new JsonObject();
        job.addProperty("operation", operation);
        job.addProperty("instance_id", aid);
        job.addProperty("cplc", cplc);
        if (order != null) {
            job.addProperty("biz_serial_no", order.get("biz_serial_no").getAsString());
        }
        sessions.put(session, job);
        JsonObject data = new JsonObject();
        data.addProperty("session", session);
        data.add("scripts", json(script));
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "0");
        answer.addProperty("result_msg", "success");
        answer.addProperty("data", data.toString());
        return answer.toString();
    }

    /** how the card took the script: the order is done or failed, an issued card is recorded */
    private String tsmResult(JsonObject request) {
        JsonObject job = has(request, "session") ? sessions.remove(request.get("session").getAsString()) : null;
        if (job == null) {
            return tsmFail("9999", "no such session");
        }
        boolean done = has(request, "result_code") && "0".equals(request.get("result_code").getAsString());
        if (done && "loadinstall".equals(job.get("operation").getAsString())) {
            issued.add(job.get("cplc").getAsString() + "/" + job.get("instance_id").getAsString());
        }
        if (job.has("biz_serial_no")) {
            setStatus(orders.get(job.get("biz_serial_no").getAsString()), done ? DONE : FAILED);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "0");
        answer.addProperty("result_msg", "success");
        return answer.toString();
    }

    private String tsmFail(String code, String msg) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", code);
        answer.addProperty("result_msg", detail.toString());
        return answer.toString();
    }

    // ---- helpers

    private JsonObject order(JsonObject request) {
        return has(request, "biz_serial_no") ? orders.get(request.get("biz_serial_no").getAsString()) : null;
    }

    private static String status(JsonObject order) {
        return order.get("order_status").getAsString();
    }

    private static void setStatus(JsonObject order, String status) {
        order.addProperty("order_status", status);
        order.addProperty("order_status_desc", STATUS_DESC.get(status));
    }

    private static boolean has(JsonObject json, String field) {
        return json != null && json.has(field) && !json.get(field).isJsonNull()
                && !json.get(field).getAsString().isEmpty();
    }

    /** the JSON of a form post's requestParam field, or null */
    private JsonObject form(String body) {
        String param = query(body).get("requestParam");
        return param == null ? null : entity(param);
    }

    private static JsonObject entity(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return fields;
    }

    private static String formOk(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", "success");
        answer.add("data", data);
        return answer.toString();
    }

    private static String formFail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("message", message);
        return answer.toString();
    }

    private static String entityOk(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "0000");
        answer.addProperty("result_msg", "success");
        answer.addProperty("data", data.toString());
        return answer.toString();
    }

    private static String entityFail(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", code);
        answer.addProperty("result_msg", msg);
        return answer.toString();
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private synchronized void append(String name, String line) throws IOException {
        Files.write(new File(state, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        return digest("MD5", bytes);
    }

    private static String sha256(String text) {
        return digest("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
