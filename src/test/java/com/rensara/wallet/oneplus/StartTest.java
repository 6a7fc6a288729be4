/*
 * Drives the launch flow under Robolectric. Each test sets the server and NFC state through the
 * Screens helpers, launches LoadingActivity with a launcher intent, and then follows the intent
 * each screen starts to see which screen comes next. With NFC off, the flow goes to
 * NfcStatusActivity. With NFC on, it passes the CPLC check and goes through TipsActivity to
 * CardListActivity. A card whose CPLC read fails, or that also needs an NFC ID it cannot get, ends
 * the start with a toast. The TemporaryFolder gives each card change its own directory, and the
 * @After hook puts the sample card back so later tests start from the same phone.
 */
package com.rensara.wallet.oneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.elterix.business.common.SnowballService;
import com.oem.os.OnePlusNfcManager;
import com.rensara.wallet.oneplus.business.InitParams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;


/** The start: LoadingActivity as the launcher starts it, NFC, the CPLC check, the tips. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Root passed to Screens.card by phone(), so every card a test swaps in is written under a
     * directory that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, failed ones included, so a card changed through phone() does not
     * carry into the next test.
     */
    @After
    public void sampleCard() {
        Screens.sampleCard();
    }

    /**
     * The same MAIN/LAUNCHER intent the home screen sends, with LoadingActivity named by class so
     * the intent targets it directly.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(WalletApplication.getInstance(), LoadingActivity.class.getName());
    }

    private static Activity launch() {
        return Screens.start(launcher());
    }

    /**
     * Swaps in a card with the given CPLC; aCardWithoutCplcEndsTheStart passes null to get a card
     * that has none.
     */
    private void phone(String cplc) throws Exception {
        Screens.card(folder.getRoot(), cplc);
    }

    @Test
    public void withNfcOffTheStatusScreenOpensTheSettingsOrLeaves() throws Exception {
        Screens.serverAndNfc(false);
        Activity loading = launch();
        // Robolectric records started activities without running them, so the status screen the
        // splash asked for is started by hand before it is checked.
        Activity status = Screens.start(Screens.next(loading));
        assertTrue(status instanceof NfcStatusActivity);
        assertTrue(Screens.shows(status).contains(status.getString(R.string.dialog_toast_nfc_disable)));
        Screens.dialog().findViewById(R.id.btn_confirm).performClick();
        // Confirm sends the user to the system NFC settings screen; the wallet does not switch NFC
        // on itself.
        assertEquals(Settings.ACTION_NFC_SETTINGS, Screens.next(status).getAction());

        // Clicking the root view brings the dialog back, so Cancel can be tried on the same
        // screen; Cancel must finish both the status screen and the splash under it.
        status.findViewById(R.id.root).performClick();
        Screens.dialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(status.isFinishing());
        assertTrue(loading.isFinishing());

        // back twice leaves through the card list, the splash with it
        Activity again = launch();
        Activity second = Screens.start(Screens.next(again));
        // Two back key presses are sent; after them the screen starts an intent whose exit extra
        // is "exit" and finishes along with the splash.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exit", Screens.next(second).getStringExtra("exit"));
        assertTrue(second.isFinishing());
        assertTrue(again.isFinishing());

        // opened by another app's issue in a process where the splash never ran: Cancel still closes it
        LoadingActivity.activity = null;
        Activity alone = Screens.start(NfcStatusActivity.class);
        Screens.dialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(alone.isFinishing());
    }

    @Test
    public void withNfcOnTheCplcCheckLeadsThroughTheTipsToTheCardList() throws Exception {
        Screens.serverAndNfc(true);
        // back during the splash: nothing follows
        ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
        // Destroying the splash before its work ends must stop it from starting any next screen;
        // the two settle calls give queued work its chance to run before the check.
        left.pause().stop().destroy();
        Screens.settle();
        Screens.settle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        Activity tips = Screens.start(Screens.next(launch()));
        assertTrue(tips instanceof TipsActivity);
        // The CPLC read from the sample card is stored by the start and read back here through
        // InitParams.
        assertEquals("47905168479171052B006301123456780101470063104700631100000000000000000000000000000001",
                InitParams.getCplc(tips));
        ((CheckBox) tips.findViewById(R.id.checkbox)).setChecked(true);
        tips.findViewById(R.id.btn_confirm).performClick();
        assertEquals(CardListActivity.class.getName(), Screens.next(tips).getComponent().getClassName());
        assertTrue(tips.isFinishing());

        // ticked once, the tips are skipped
        Activity again = Screens.start(TipsActivity.class);
        assertEquals(CardListActivity.class.getName(), Screens.next(again).getComponent().getClassName());
    }

    @Test
    public void aCardWithoutCplcEndsTheStart() throws Exception {
        Screens.serverAndNfc(true);
        phone(null);
        Activity loading = launch();
        Screens.waitFor(loading::isFinishing);
        assertTrue(loading.isFinishing());
        // The toast is the failure text followed by the error code in brackets; startsWith leaves
        // room for detail after the code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(loading.getString(R.string.loading_getcplc_failure_string) + "[499999]"));

        phone(Screens.newCplc());
        // Refusing this command to this AID gives a card that answers with an error status. The
        // launch then reports status 6D00 as a response error under code 400902.
        Screens.refuse("A000000151000000", "80CA9F7F");
        SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().service("getCplc", "refresh");
        Activity noAnswer = launch();
        Screens.waitFor(noAnswer::isFinishing);
        assertEquals(noAnswer.getString(R.string.loading_getcplc_failure_string) + "[400902]6D00,response error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCplcEnding4D5055NeedsTheNfcDieId() throws Exception {
        Screens.serverAndNfc(true);
        // Only the ending differs from the sample CPLC. With this ending the start also reads an
        // NFC ID, and with no NFC service registered it fails with code -2.
        String cplc = "47905168479171052B0063011234567801014700631047006311000000000000000000000000004D5055";
        phone(cplc);
        Activity loading = launch();
        Screens.waitFor(loading::isFinishing);
        assertEquals(loading.getString(R.string.loading_getnfcid_failure_string) + "[-2]get NFC service or read NFC ID error",
                ShadowToast.getTextOfLatestToast());

        String dieId = "0123456789ABCDEF0123456789ABCDEF";
        ShadowContextImpl context = Shadow.extract(WalletApplication.getInstance().getBaseContext());
        // Registering a manager under this service name gives the start an ID to read. The launch
        // then reaches TipsActivity and stores both the ID and the CPLC.
        context.setSystemService("oneplus_nfc_service", new OnePlusNfcManager(dieId));
        Intent tips = Screens.next(launch());
        assertNotNull(tips);
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals(dieId, InitParams.getNfcId(WalletApplication.getInstance()));
        assertEquals(cplc, InitParams.getCplc(WalletApplication.getInstance()));
    }
}
