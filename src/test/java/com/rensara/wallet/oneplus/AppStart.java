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

import com.rensara.wallet.oneplus.utils.DialogUtils;

import org.junit.Test;
import walletserver.WalletServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, under Robolectric: the wallet server stand-in on the address
 * the system property wallet.server gives, WalletApplication, then the manifest's
 * launcher LoadingActivity with NFC on, through TipsActivity to CardListActivity, printing what
 * each screen shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WalletServer.ensureRunning(System.getProperty("wallet.server"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);

        Activity screen = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup().get();
        print(screen);
        while (true) {
            final Activity current = screen;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                System.out.println("== " + current.getClass().getSimpleName() + " finished; toast: "
                        + ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity started = start(next);
            if (started instanceof CardListActivity) {
                waitFor(() -> !DialogUtils.isShowing());
                print(started);
                return;
            }
            print(started);
            if (started instanceof TipsActivity && !started.isFinishing()) {
                started.findViewById(R.id.btn_confirm).performClick();
            }
            screen = started;
        }
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clazz, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** idles the main looper until the condition holds, for at most 15 s */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        out.append('\n');
        if (activity.getActionBar() != null) {
            StringBuilder bar = new StringBuilder();
            texts(activity.getActionBar().getCustomView(), bar, "");
            out.append("  title bar: ").append(bar.toString().trim().replace("\n", " | ")).append('\n');
        }
        texts(activity.getWindow().getDecorView().findViewById(android.R.id.content), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "    ");
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            out.append(indent).append("list of ").append(list.getAdapter().getCount()).append(":\n");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row, "");
                out.append(indent).append("- ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(indent).append(mark).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
