/*
 * Helpers the tests share to run the app's screens under Robolectric and read them back as plain
 * text. The shared state is process-wide: the wallet.se.image system property names the card image
 * file, card() and sampleCard() change it and then refresh the SDK's CPLC, while refuse() edits
 * that file in place. waitFor() is the one way to wait; it moves the main looper on in 100 ms
 * steps while real time passes, and settle(), next() and paidOrder() are built on it. shows()
 * walks a screen's views into text that the tests search with contains().
 */
package com.rensara.wallet.oneplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elterix.business.common.SnowballService;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.parser.GsonParser;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.RequestOrderNum;
import com.rensara.wallet.oneplus.model.ResponseGetTradeNO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

/** Starting and reading the app's screens under Robolectric, against the server stand-in. */
public final class Screens {
    private Screens() {
    }

    public static void serverAndNfc(boolean nfcOn) throws Exception {
        // The server address comes from the wallet.server system property.
        WalletServer.ensureRunning(System.getProperty("wallet.server"));
        // The NFC feature is declared before the adapter is fetched, since Android hands out the
        // default adapter only on a device with that feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
    }

    /**
     * a phone of its own: the sample card image with this CPLC (none when null), which the SDK
     * reads again
     */
    public static void card(File folder, String cplc) throws Exception {
        // Each call reads the stub image afresh; it maps each applet AID to command keys and their
        // canned responses.
        JsonObject image = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/card-image.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // With no CPLC the whole applet entry goes, so the image has no CPLC to answer with.
        if (cplc == null) {
            image.remove("A000000151000000");
        } else {
            image.getAsJsonObject("A000000151000000").addProperty("80CA9F7F00", "9F7F2A" + cplc + "9000");
        }
        // A new temp file per call, in the caller's folder, so the stub image itself is never
        // written over.
        File card = File.createTempFile("card", ".json", folder);
        Files.write(card.toPath(), image.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("wallet.se.image", card.getPath());
        // Runs after the property is set, so the refresh reads the new file.
        SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().service("getCplc", "refresh");
    }

    /** the applet of the current card image stops answering the commands that start so */
    public static void refuse(String aid, String commandPrefix) throws Exception {
        // Works on the image named by the property, so card() must have run first.
        File card = new File(System.getProperty("wallet.se.image"));
        JsonObject image = JsonParser.parseString(new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Drops every command of that applet whose key starts with the prefix; refuse(BJ, "80E2")
        // removes each key beginning 80E2.
        image.getAsJsonObject(aid).entrySet().removeIf(command -> command.getKey().startsWith(commandPrefix));
        Files.write(card.toPath(), image.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** an order of this phone (pay_type "1" issue, "2" top-up), paid through the payment stand-in */
    public static String paidOrder(String aid, String payType, int cents) {
        RequestOrderNum order = new RequestOrderNum();
        order.setInstance_id(aid);
        order.setPay_type(payType);
        order.setTxn_amt(String.valueOf(cents));
        order.setCplc(InitParams.getCplc(WalletApplication.getInstance()));
        final AtomicReference<BaseDataBean> made = new AtomicReference<>();
        // Posts asynchronously; only onSuccess fills the reference, and a failure leaves it empty.
        RequestManager.getInstance().post(new RequestEntityParams<BaseDataBean, RequestOrderNum>("--WSN_WALLET--",
                RequestUri.URL_OUT_TRADE_NO, order, new GsonParser<>(BaseDataBean.class)), new OnResponseListener<BaseDataBean>() {
            @Override
            public void onSuccess(BaseDataBean response) {
                made.set(response);
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
        // waitFor keeps the main looper turning while the order answer comes back.
        waitFor(() -> made.get() != null);
        ResponseGetTradeNO trade = made.get().getDataObject(ResponseGetTradeNO.class);
        // Switched on before pay so this payment is answered as paid; it stays on until a caller
        // sets it back, as IssueTest does after each test.
        PayTask.answerPaidForTests(true);
        new PayTask(null).pay(trade.signedData, true);
        return trade.snbOrderNo;
    }

    /** a CPLC no other test has */
    public static String newCplc() {
        // Fixed 16-character start, the nanosecond clock in upper-case hex, then zeros, cut to 84
        // characters: a clock of 1A2B3C4D5E6F gives 16 + 12 characters followed by 56 zeros.
        return ("4790516847917105" + Long.toHexString(System.nanoTime()).toUpperCase()
                + "000000000000000000000000000000000000000000000000000000000000000000000000").substring(0, 84);
    }

    /** back to the sample card image, whose CPLC the SDK reads again */
    public static void sampleCard() {
        System.clearProperty("wallet.se.image");
        SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().service("getCplc", "refresh");
    }

    /** lets the background work and the main looper run for a second */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after one second of real time, so waitFor keeps the looper
        // running that long.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** idles the main looper until the condition holds, for at most 15 s */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up silently after 15 s of real time; callers assert afterwards to catch a
        // condition that never held.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms, running posted work that has come due, then
            // sleeps 20 ms of real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the condition or the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** creates, starts and resumes the screen the intent names */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The screen class is found by name from the intent's component, and setup() creates,
            // starts and resumes it with that intent.
            Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clazz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> clazz) {
        return start(new Intent(RuntimeEnvironment.getApplication(), clazz));
    }

    /** the intent the screen started next, once it has */
    public static Intent next(Activity screen) {
        // peek leaves the intent queued and getNext then takes it off, so the next call waits for
        // the screen started after it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** the dialog on top, if one shows */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog gives null even if an older one still shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** what the screen shows: its title bar, its texts, lists row by row, and a dialog on top */
    public static String shows(Activity activity) {
        // Output begins with a line such as "== CardListActivity"; the screen's visible texts
        // follow, one per line and two spaces in.
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + '\n');
        if (activity.getActionBar() != null) {
            StringBuilder bar = new StringBuilder();
            texts(activity.getActionBar().getCustomView(), bar, "");
            // The bar's texts are joined into one line with " | ".
            out.append("  title bar: ").append(bar.toString().trim().replace("\n", " | ")).append('\n');
        }
        texts(activity.getWindow().getDecorView().findViewById(android.R.id.content), out, "  ");
        if (dialog() != null) {
            out.append("  dialog:\n");
            texts(dialog().getWindow().getDecorView(), out, "    ");
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        // Invisible and GONE views are skipped together with everything under them.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup, since a ListView is one; every adapter row is built afresh
        // with no recycled view, so rows off screen appear too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            out.append(indent).append("list of ").append(list.getAdapter().getCount()).append(":\n");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row, "");
                out.append(indent).append("- ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkboxes and other compound buttons get [x] or [ ] by their checked state.
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(indent).append(mark).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
