/*
 * Drives the card list screen under Robolectric against the running wallet server, checking how it
 * loads, where its rows lead and which dialogs it raises. Each test begins in phone(), which
 * brings up the server with NFC on, gives the app a new CPLC and makes this app the default
 * tap-to-pay component. cardList() then opens the screen and waits for its loading dialog to close
 * before the test reads rows or dialogs. Started screens are read through Screens.next, which
 * consumes each intent it returns. The bound-number test binds a number on the server through
 * sms() before the screen opens.
 */
package com.rensara.wallet.oneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.ADInfoList;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

/** The card list as the tips screen starts it, against the server and the sample card. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {
    /**
     * This component goes into the secure setting in phone(), so the list sees this app as the
     * default payment service; the prompt test overwrites it with another component.
     */
    private static final String PAYMENT_SERVICE = "com.rensara.wallet.oneplus/com.rensara.wallet.oneplus.auxiliary.PaymentServiceSE";

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
        // The nanosecond suffix gives each test its own CPLC, so a number bound to the CPLC in one
        // test does not carry into another.
        InitParams.setCplc(WalletApplication.getInstance(), "C-" + System.nanoTime());
        Settings.Secure.putString(WalletApplication.getInstance().getContentResolver(), "nfc_payment_default_component", PAYMENT_SERVICE);
    }

    private static CardListActivity cardList() {
        CardListActivity screen = Screens.start(CardListActivity.class);
        // The loading dialog closes once the first sync has ended, so rows and later dialogs are
        // in place when the caller looks.
        Screens.waitFor(() -> !DialogUtils.isShowing());
        return screen;
    }

    private static CardInfo row(Activity screen, int position) {
        // Reads the adapter's item rather than the row view, so a test can check the CardInfo
        // fields behind the text.
        return (CardInfo) ((ListView) screen.findViewById(R.id.listview_cards)).getAdapter().getItem(position);
    }

    @Test
    public void anEmptyCacheIsFilledFromTheServerAndTheCardWhileTheScreenWaits() {
        // Only create() runs, not start or resume, so the loading layer and the sync message can
        // be caught before the sync completes.
        CardListActivity screen = Robolectric.buildActivity(CardListActivity.class).create().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.spb_layer).getVisibility());
        assertTrue(Screens.shows(screen).contains(screen.getString(R.string.sync_card_list_data_string)));
        // waitFor never fails by itself; the assertions after it catch a sync that never ends.
        Screens.waitFor(() -> !DialogUtils.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.spb_layer).getVisibility());
        String shows = Screens.shows(screen);
        // Screens.shows writes each list row as "- " plus the row's texts joined by " | ", so
        // balance and status must sit on their own card's row.
        assertTrue(shows, shows.contains("- 北京一卡通 | 余额 52.30 元\n"));
        assertTrue(shows, shows.contains("- 深圳通 | 未开通\n"));
        CardInfo beijing = row(screen, 0);
        assertEquals(2, beijing.getInstall_status());
        assertEquals("1", beijing.getActivation_status());
        assertEquals("100075123456789012", beijing.getFull_card_number());
    }

    @Test
    public void eachRowOpensTheScreenItsCardNeeds() {
        CardListActivity screen = cardList();
        ListView list = (ListView) screen.findViewById(R.id.listview_cards);
        String[] expected = {"TransitCardDetailsActivity", "MobileValidationActivity", "CityListActivity"};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            // Screens.next takes the intent off the queue, so each pass reads the screen opened by
            // its own click.
            assertEquals("com.rensara.wallet.oneplus." + expected[i], Screens.next(screen).getComponent().getClassName());
        }
        // With a number stored for the CPLC, the same second row skips the number check and opens
        // issuing.
        InitParams.setMobileNumByCplc(screen, "13912345678");
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(TransitCardIssueActivity.class.getName(), Screens.next(screen).getComponent().getClassName());
    }

    @Test
    public void theBoundNumberAndTheAdsAreFetched() throws Exception {
        String cplc = InitParams.getCplc(WalletApplication.getInstance());
        // An 11-digit number per run: a nanoTime of 1234512345678 mod 100000000 is 12345678, so
        // the number is 13712345678.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
        sms("sms/send", "{\"mobileNo\":\"" + mobile + "\",\"cplc\":\"" + cplc + "\"}");
        String code = null;
        // Offset 12 skips the 11-digit number and one space; a later line for the same number
        // overwrites an earlier one.
        for (String line : Files.readAllLines(Paths.get("target/wallet-server/sms-codes.txt"))) {
            if (line.startsWith(mobile)) code = line.substring(12);
        }
        sms("sms/verify", "{\"mobileNo\":\"" + mobile + "\",\"randomNo\":\"" + code + "\",\"cplc\":\"" + cplc + "\"}");

        cardList();
        // The bound number and the cached ads may still arrive after cardList() returns, so both
        // are polled together.
        Screens.waitFor(() -> !InitParams.getMobileNumByCplc(WalletApplication.getInstance()).isEmpty()
                && PreferencesUtil.getInstance().getEntity("cache_ad_list", ADInfoList.class, WalletApplication.getInstance()) != null);
        assertEquals(mobile, InitParams.getMobileNumByCplc(WalletApplication.getInstance()));
        List<?> ads = PreferencesUtil.getInstance().getEntity("cache_ad_list", ADInfoList.class, WalletApplication.getInstance()).getAdList();
        assertEquals(2, ads.size());
    }

    /**
     * Posts synchronously, wrapping the JSON in the single requestParam form field.
     */
    private static void sms(String path, String json) {
        HashMap<String, String> params = new HashMap<>();
        params.put("requestParam", json);
        RequestManager.getInstance().syncPost(new RequestParams.Builder().setUrl(RequestUri.REQUEST_API_PREFIX + path).setParams(params).build());
    }

    @Test
    public void withAnotherDefaultPaymentAppThePromptLeadsToItsSettings() {
        Settings.Secure.putString(WalletApplication.getInstance().getContentResolver(), "nfc_payment_default_component", "other/other.Pay");
        CardListActivity screen = cardList();
        Dialog prompt = null;
        // The prompt is picked by its content text among all dialogs still showing, since the
        // version dialog may show too.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) shown.findViewById(R.id.content);
            if (shown.isShowing() && "触碰付款需要设置".equals(content.getText().toString())) prompt = shown;
        }
        prompt.findViewById(R.id.btn_confirm).performClick();
        assertEquals("android.settings.NFC_PAYMENT_SETTINGS", Screens.next(screen).getAction());
    }

    @Test
    public void theSilentVersionCheckOffersTheUpdate() {
        CardListActivity screen = cardList();
        Screens.waitFor(() -> Screens.dialog() != null);
        String shows = Screens.shows(screen);
        // The dialog's texts appear four spaces in, in view order: title, message, then both
        // buttons.
        assertTrue(shows, shows.contains("dialog:\n    版本更新\n    修复已知问题，提升刷卡稳定性。\n    取消\n    立即更新\n"));
        assertFalse(shows, shows.contains("触碰付款需要设置"));
    }

    @Test
    public void backTwiceLeaves() {
        CardListActivity screen = cardList();
        // The first back press leaves the screen open; only the second finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
