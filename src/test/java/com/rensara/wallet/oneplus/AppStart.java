/*
 * Walks the app from its launcher intent through each screen that one screen starts, printing what
 * each shows. On each screen the loop waits until the screen either starts an intent or is
 * finishing, and then starts that intent. TipsActivity is confirmed by clicking btn_confirm, so
 * the walk can go on. The walk stops when a screen finishes without a successor, or on reaching
 * CardListActivity.
 */
package com.rensara.wallet.oneplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rensara.wallet.oneplus.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does, under Robolectric: the wallet server stand-in on the address
 * the system property wallet.server gives, WalletApplication, then the manifest's launcher
 * LoadingActivity with NFC on, through TipsActivity to CardListActivity, printing what each
 * screen shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.serverAndNfc(true);
        Activity screen = Screens.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName()));
        System.out.print(Screens.shows(screen));
        while (true) {
            final Activity current = screen;
            // Copied into a final local so the lambda can capture it; screen itself changes on
            // every turn.
            Screens.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
            // Unlike peek, get removes the intent it returns, so each started intent is followed
            // only once.
            Intent next = shadowOf(current).getNextStartedActivity();
            // No intent means the screen only finished; the latest toast is printed as the likely
            // reason.
            if (next == null) {
                System.out.println("== " + current.getClass().getSimpleName() + " finished; toast: "
                        + ShadowToast.getTextOfLatestToast());
                return;
            }
            screen = Screens.start(next);
            if (screen instanceof CardListActivity) {
                // The card list is printed only after its dialog closes, so the printout holds the
                // loaded cards.
                Screens.waitFor(() -> !DialogUtils.isShowing());
                System.out.print(Screens.shows(screen));
                return;
            }
            System.out.print(Screens.shows(screen));
            // A TipsActivity that is already finishing is not clicked.
            if (screen instanceof TipsActivity && !screen.isFinishing()) {
                screen.findViewById(R.id.btn_confirm).performClick();
            }
        }
    }
}
