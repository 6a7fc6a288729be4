/*
 * Checks RequestManager's GET, form POST, JSON entity POST, blocking POST, download and multipart
 * upload against an HttpServer on a free loopback port. For each request, the server handler
 * stores what arrived in seen, keyed by path, and picks its answer by path. Each test sends a
 * request and waits in Outcome.await until a listener callback runs on the main looper. It then
 * checks both the request the server recorded and what the listener received. The server is
 * created before each test and stopped after it, so base and seen belong to one test only.
 */
package com.elterix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elterix.net.parser.GsonParser;
import com.elterix.net.parser.StringParser;
import com.elterix.net.request.FileEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** RequestManager against a real HTTP server on 127.0.0.1 that echoes what it received */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Gives each test a new directory, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Holds the scheme, the loopback host and the port the system chose; startServer sets it.
     */
    private String base;
    /** what the server saw, per path: method, query, content type, headers and body */
    private final Map<String, Map<String, String>> seen = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so this one handler serves every endpoint and
        // branches on the path below.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> req = new HashMap<>();
            req.put("method", exchange.getRequestMethod());
            // String.valueOf turns an absent query or header into the text "null", so the map
            // never holds null and tests compare plain strings.
            req.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
            req.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            req.put("x-snbps-spid", String.valueOf(exchange.getRequestHeaders().getFirst("x-snbps-spid")));
            // The body is read in full before anything is answered, so seen holds the complete
            // request, multipart uploads included.
            req.put("body", new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // A later request to the same path replaces the earlier entry, so only the latest one
            // per path is kept.
            seen.put(path, req);
            byte[] out;
            int status = 200;
            if (path.equals("/cut")) {
                // Declares 10000 bytes but writes only 100 and closes, so the client's read ends
                // early: 100 of 10000 bytes.
                exchange.sendResponseHeaders(200, 10000);
                exchange.getResponseBody().write(new byte[100]);
                exchange.getResponseBody().flush();
                exchange.close();
                return;
            } else if (path.equals("/missing")) {
                // Gives a non-2xx code with a text body, which onFailure and syncPost must both
                // handle.
                status = 404;
                out = "no such page".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/file")) {
                out = new byte[10000];
                // The cast wraps, so byte i holds i mod 256 and the file is exactly 10000 known
                // bytes.
                for (int i = 0; i < out.length; i++) out[i] = (byte) i;
            } else if (path.equals("/json")) {
                // Fixed JSON that GsonParser maps onto the two fields of Answer.
                out = "{\"result_code\":\"0000\",\"result_msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                // Every other path echoes "echo:" plus the request body; a GET has an empty body,
                // so it gets just "echo:".
                out = ("echo:" + req.get("body")).getBytes(StandardCharsets.UTF_8);
            }
            // A positive length sends a fixed Content-Length; closing the stream through
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the caller keeps ownership of
     * the stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** what reached a listener on the main looper */
    static class Outcome<T> implements OnResponseListener<T>, OnFileResponseListener {
        /**
         * Volatile, so await's loop sees the flag however the callback's thread is scheduled.
         */
        volatile boolean done;
        T value;
        String file;
        int code;
        String error;
        /**
         * One {total, current} pair per onProgress call, kept in call order.
         */
        final List<long[]> progress = new ArrayList<>();

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onSuccess(String s) {
            file = s;
            done = true;
        }

        @Override
        public void onFailure(int code, String error) {
            this.code = code;
            this.error = error;
            done = true;
        }

        @Override
        public void onProgress(long total, long current) {
            progress.add(new long[]{total, current});
        }

        /**
         * Gives a callback up to 10 seconds. Each turn sleeps 5 ms, then idles the main looper,
         * because Robolectric runs tasks posted there only when the looper is idled.
         */
        Outcome<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A time-out fails the test here, instead of returning empty fields for later asserts
            // to misread.
            assertTrue("no answer reached the listener", done);
            return this;
        }
    }

    /**
     * Builds a one-entry HashMap, used for both params and headers.
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void getSendsItsParamsInTheQuery() throws Exception {
        Outcome<String> outcome = new Outcome<>();
        RequestManager.getInstance().get(new RequestParams.Builder().setUrl(base + "/get")
                .setParams(map("keyName", "oneplus_qq")).setParser(new StringParser()).build(), outcome);
        outcome.await();
        assertEquals("GET", seen.get("/get").get("method"));
        // The GET carries its params only in the query string, with no body.
        assertEquals("keyName=oneplus_qq", seen.get("/get").get("query"));
        // A GET sends no body, so the echo is the bare prefix.
        assertEquals("echo:", outcome.value);
        // a value with a space, an ampersand and an equals sign stays one value
        RequestManager.getInstance().get(new RequestParams.Builder().setUrl(base + "/typed")
                .setParams(map("keyName", "one plus&qq=1")).setParser(new StringParser()).build(), outcome = new Outcome<>());
        outcome.await();
        // A space becomes %20 rather than +, and & and = become %26 and %3D, so the server reads
        // one key with one value.
        assertEquals("keyName=one%20plus%26qq%3D1", seen.get("/typed").get("query"));
    }

    @Test
    public void formPostSendsItsParamsAsFormFields() throws Exception {
        Outcome<String> outcome = new Outcome<>();
        RequestManager.getInstance().post(new RequestParams.Builder().setUrl(base + "/form")
                .setParams(map("requestParam", "{\"cplc\":\"01\"}")).setParser(new StringParser()).build(), outcome);
        outcome.await();
        assertEquals("POST", seen.get("/form").get("method"));
        // The JSON value is form-encoded into one field: {, ", : and } become %7B, %22, %3A and
        // %7D.
        assertEquals("requestParam=%7B%22cplc%22%3A%2201%22%7D", seen.get("/form").get("body"));
        // The echo shows that exactly the encoded form went out as the body.
        assertEquals("echo:requestParam=%7B%22cplc%22%3A%2201%22%7D", outcome.value);
    }

    /**
     * Gson turns this field name as it stands into the JSON key the server checks.
     */
    static class Entity {
        String biz_serial_no = "42";
    }

    static class Answer {
        String result_code;
        String result_msg;
    }

    @Test
    public void entityPostSendsJsonWithHeadersToTheUrl() throws Exception {
        // The first argument is passed as it stands; the test checks only the URL, the body, the
        // content type and the header.
        RequestEntityParams<Answer, Entity> params = new RequestEntityParams<>("--WSN_WALLET--", base + "/json",
                new Entity(), new GsonParser<>(Answer.class));
        params.setHeaders(map("x-snbps-spid", "SP1"));
        Outcome<Answer> outcome = new Outcome<>();
        RequestManager.getInstance().post(params, outcome);
        outcome.await();
        Map<String, String> req = seen.get("/json");
        assertEquals("{\"biz_serial_no\":\"42\"}", req.get("body"));
        // startsWith lets the content type carry a charset parameter after the media type.
        assertTrue(req.get("type").startsWith("application/json"));
        assertEquals("SP1", req.get("x-snbps-spid"));
        assertEquals("0000", outcome.value.result_code);
        assertEquals("ok", outcome.value.result_msg);
    }

    @Test
    public void syncPostReturnsTheBodyOrEmptyOnFailure() {
        // syncPost is given no parser and blocks the test thread, returning the body as text, so
        // no await is needed.
        RequestParams ok = new RequestParams.Builder().setUrl(base + "/sync").setParams(map("a", "1")).build();
        assertEquals("echo:a=1", RequestManager.getInstance().syncPost(ok));
        RequestParams missing = new RequestParams.Builder().setUrl(base + "/missing").build();
        // A 404 gives the empty string, not the error body "no such page" and not an exception.
        assertEquals("", RequestManager.getInstance().syncPost(missing));
    }

    @Test
    public void downloadWritesTheFileInTheFolderWithProgress() throws Exception {
        // The test never creates this directory, so a passing run shows that downFile makes it.
        File dir = new File(folder.getRoot(), "version");
        Outcome<String> outcome = new Outcome<>();
        RequestManager.getInstance().downFile("tag", base + "/file", dir.getPath(), "wallet.apk", outcome);
        outcome.await();
        File file = new File(dir, "wallet.apk");
        // The file listener gets the absolute path of the written file.
        assertEquals(file.getAbsolutePath(), outcome.file);
        assertEquals(10000, file.length());
        // The last progress pair reports 10000 as both total and current, which means the whole
        // body arrived.
        long[] last = outcome.progress.get(outcome.progress.size() - 1);
        assertEquals(10000, last[0]);
        assertEquals(10000, last[1]);
        // The first pair never reports more done than its total.
        assertTrue(outcome.progress.get(0)[1] <= outcome.progress.get(0)[0]);
    }

    @Test
    public void uploadSendsTheFileAsAMultipartPart() throws Exception {
        File upload = folder.newFile("log.txt");
        Files.write(upload.toPath(), "crash log".getBytes(StandardCharsets.UTF_8));
        FileEntry entry = new FileEntry();
        entry.setName("logfile");
        entry.setPath(upload.getPath());
        Outcome<String> outcome = new Outcome<>();
        RequestManager.getInstance().uploadFiles("tag", base + "/upload", new FileEntry[]{entry}, outcome);
        outcome.await();
        String body = seen.get("/upload").get("body");
        assertTrue(seen.get("/upload").get("type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"logfile\""));
        assertTrue(body.contains("crash log"));
        // The upload's answer comes through the file listener's onSuccess(String), so it sits in
        // file and holds the server's echo.
        assertNotNull(outcome.file);
        assertTrue(outcome.file.startsWith("echo:"));
        long[] last = outcome.progress.get(outcome.progress.size() - 1);
        // The text "crash log" is 9 bytes, so current ends at the file's length; total is larger,
        // so it measures more than the file alone.
        assertEquals(9, last[1]);
        assertTrue(last[0] > last[1]);
    }

    @Test
    public void aNon2xxAnswerReachesOnFailureWithItsCode() throws Exception {
        Outcome<String> outcome = new Outcome<>();
        RequestManager.getInstance().post(new RequestParams.Builder().setUrl(base + "/missing")
                .setParser(new StringParser()).build(), outcome);
        outcome.await();
        // The HTTP status reaches onFailure as the code, and onSuccess never runs.
        assertEquals(404, outcome.code);
        assertEquals(null, outcome.value);
    }

    @Test
    public void aBodyCutShortIsAFailureForTextAndForADownload() throws Exception {
        Outcome<String> text = new Outcome<>();
        RequestManager.getInstance().post(new RequestParams.Builder().setUrl(base + "/cut")
                .setParser(new StringParser()).build(), text);
        text.await();
        // With only 100 of the 10000 bytes, the text request fails with a message and delivers no
        // partial body.
        assertNotNull(text.error);
        assertEquals(null, text.value);
        Outcome<String> download = new Outcome<>();
        // A download cut short the same way also fails and reports no path.
        RequestManager.getInstance().downFile("tag", base + "/cut", folder.getRoot().getPath(), "wallet.apk", download);
        download.await();
        assertNotNull(download.error);
        assertEquals(null, download.file);
    }
}
