/*
 * Tests a transit card's details, top-up, records and order refund screens, using the server from
 * Screens.serverAndNfc and the cards from Screens.sampleCard. Before each test a value from
 * Screens.newCplc is stored as the CPLC, and the card list is refreshed from the server, picked
 * and updated through ServiceCardList, so card(...) from IssueTest sees the current state. After
 * each test, payments answer unpaid again and the sample card is restored, so no test's card
 * changes reach the next one.
 */
package com.rensara.wallet.oneplus;

import static com.rensara.wallet.oneplus.IssueTest.BJ;
import static com.rensara.wallet.oneplus.IssueTest.SZT;
import static com.rensara.wallet.oneplus.IssueTest.card;
import static com.rensara.wallet.oneplus.IssueTest.text;
import static com.rensara.wallet.oneplus.IssueTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.ResponseOrder;
import com.rensara.wallet.oneplus.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** A card's details, its top-up, its records and an order's refund, on the sample card. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsTest {
    /**
     * Holds the card made in the records test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
        Screens.sampleCard();
        // The three ServiceCardList calls run in this order before any screen opens.
        InitParams.setCplc(WalletApplication.getInstance(), Screens.newCplc());
        new ServiceCardList().refreshCardListFromServer(WalletApplication.getInstance(), true);
        new ServiceCardList().getWalletFromList();
        new ServiceCardList().updateCardFromSeNew(WalletApplication.getInstance());
    }

    @After
    public void unpaid() {
        // Turns payment back to unpaid, so a paid answer set in one test never carries into the
        // next.
        PayTask.answerPaidForTests(false);
        Screens.sampleCard();
    }

    /**
     * Opens the details of the card with this aid and waits until its loading dialog has closed.
     */
    private static Activity details(String aid) {
        Activity details = Screens.start(with(TransitCardDetailsActivity.class, card(aid)));
        Screens.waitFor(() -> !DialogUtils.isShowing());
        return details;
    }

    @Test
    public void theBeijingCardShowsWhatTheCardHoldsAndLeadsOn() {
        // a card just issued has no full number yet: the screen reads it from the card
        CardInfo issued = card(BJ);
        // With no full number stored, the number on the screen must come from the card.
        issued.setFull_card_number(null);
        Activity details = Screens.start(with(TransitCardDetailsActivity.class, issued));
        Screens.waitFor(() -> !DialogUtils.isShowing());
        String shows = Screens.shows(details);
        assertTrue(shows, shows.contains("title bar: 北京一卡通"));
        // Balances are kept in hundredths: 5230 shows as 52.30. The number shows in groups of four
        // with a trailing space.
        assertTrue(shows, shows.contains("  卡号：1000 7512 3456 7890 12 \n  余额：52.30 元\n  有效期至：2034-12-31\n"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_go_bjapp).getVisibility());

        details.findViewById(R.id.card_default_flag).performClick();
        // The Beijing card is already the default, so this click only shows a toast.
        assertEquals("已是默认卡", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.layout_use_range).performClick();
        Intent range = Screens.next(details);
        assertEquals(WebViewNoCacheActivity.class.getName(), range.getComponent().getClassName());
        // Both pages are addresses under the wallet.server system property.
        assertEquals(System.getProperty("wallet.server") + "/wallet/page/range-1001.html", range.getStringExtra("EXTRA_URL"));
        details.findViewById(R.id.layout_go_bjapp).performClick();
        assertEquals(System.getProperty("wallet.server") + "/wallet/page/bjapp.html", Screens.next(details).getDataString());
        details.getActionBar().getCustomView().findViewById(R.id.title_bar_right_view).performClick();
        assertEquals(TransitCardRecordsActivity.class.getName(), Screens.next(details).getComponent().getClassName());

        details.findViewById(R.id.btn_top_up).performClick();
        Intent check = Screens.next(details);
        assertEquals(MobileValidationActivity.class.getName(), check.getComponent().getClassName());
        // The top-up asks for a mobile check first and marks that intent with is_top_up.
        assertTrue(check.getBooleanExtra("is_top_up", false));
        // leaving the check unverified binds no number and opens no top-up
        ActivityController<MobileValidationActivity> left = Robolectric.buildActivity(MobileValidationActivity.class, check).setup();
        ((EditText) left.get().findViewById(R.id.pnone_number)).setText("13912345678");
        left.pause().stop().destroy();
        // No number is stored and nothing starts, so leaving the check changes nothing.
        assertTrue(TextUtils.isEmpty(InitParams.getMobileNumByCplc(details)));
        assertNull(shadowOf(details).getNextStartedActivity());
        // Once a number is stored, the same button opens the top-up directly.
        InitParams.setMobileNumByCplc(details, "13912345678");
        details.findViewById(R.id.btn_top_up).performClick();
        assertEquals(TransitCardTopUpActivity.class.getName(), Screens.next(details).getComponent().getClassName());
    }

    @Test
    public void anotherCardBecomesTheDefault() {
        Activity details = details(SZT);
        // The click moves the default: SZT goes from "0" to "1" and BJ drops to "0", so only one
        // card is the default.
        assertEquals("0", card(SZT).getActivation_status());
        details.findViewById(R.id.card_default_flag).performClick();
        Screens.waitFor(() -> Screens.shows(details).contains("已设为默认卡"));
        assertTrue(Screens.shows(details).contains("已设为默认卡"));
        assertEquals("1", card(SZT).getActivation_status());
        assertEquals("0", card(BJ).getActivation_status());
    }

    /** the Beijing card as its details screen, having read it, hands it to the top-up */
    private static CardInfo beijing() {
        // A stored number makes the top-up button skip the mobile check.
        InitParams.setMobileNumByCplc(WalletApplication.getInstance(), "13912345678");
        Activity details = details(BJ);
        details.findViewById(R.id.btn_top_up).performClick();
        // The details screen hands the card it read to the top-up under "cardInfo".
        return (CardInfo) Screens.next(details).getSerializableExtra("cardInfo");
    }

    private static Activity topUp(CardInfo card) {
        Activity topUp = Screens.start(with(TransitCardTopUpActivity.class, card));
        // The amount buttons get their text after the screen loads, so the test waits until
        // quota_200 has text.
        Screens.waitFor(() -> !text(topUp, R.id.quota_200).isEmpty());
        return topUp;
    }

    @Test
    public void topUpChecksTheAmountThenPaysAndLoadsTheCard() {
        CardInfo beijing = beijing();
        // 90000 hundredths is 900.00, as the toast shows; adding quota_200 would pass the limit
        // named in the toast.
        beijing.setBalance(90000);
        Activity tooMuch = topUp(beijing);
        tooMuch.findViewById(R.id.quota_200).performClick();
        tooMuch.findViewById(R.id.btn_next).performClick();
        assertEquals("充值后卡内余额不能超过1000元，当前卡内余额:900.00", ShadowToast.getTextOfLatestToast());
        // A balance of -6000, that is -60.00, with the preselected amount brings a message about
        // the amount after top-up.
        beijing.setBalance(-6000);
        Activity overdrawn = topUp(beijing);
        overdrawn.findViewById(R.id.btn_next).performClick();
        assertTrue(Screens.shows(overdrawn).contains("充值后金额必须大于0"));
        beijing.setBalance(5230);
        // A validity date in the past brings the expired-card message, even though the balance is
        // valid again.
        beijing.setValidity("2020-01-01");
        Activity expired = topUp(beijing);
        expired.findViewById(R.id.btn_next).performClick();
        assertTrue(Screens.shows(expired).contains("卡片已过期"));

        beijing.setValidity("2034-12-31");
        Activity unpaid = topUp(beijing);
        // Payments still answer unpaid, so paying ends in the cancel toast.
        unpaid.findViewById(R.id.btn_next).performClick();
        Screens.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        PayTask.answerPaidForTests(true);
        Activity paid = topUp(beijing);
        // The 100 button holds 100, and EXTRA_MONEY carries it in hundredths as 10000, beside the
        // old balance 5230.
        assertEquals("100", text(paid, R.id.quota_100));
        paid.findViewById(R.id.quota_100).performClick();
        paid.findViewById(R.id.btn_next).performClick();
        Intent result = Screens.next(paid);
        assertEquals(TopupResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10000, result.getIntExtra("EXTRA_MONEY", 0));
        assertEquals(5230, result.getIntExtra("EXTRA_BALANCE", 0));
        String shows = Screens.shows(Screens.start(result));
        assertTrue(shows, shows.contains("充值成功") && shows.contains("100.00元") && shows.contains("52.30元"));
    }

    @Test
    public void recordsJoinTheServersTopUpsWithTheCardsLogAndAFailedOneIsRefunded() throws Exception {
        CardInfo beijing = beijing();
        // a card that refuses every load
        Screens.card(folder.getRoot(), Screens.newCplc());
        Screens.refuse(BJ, "8050");
        PayTask.answerPaidForTests(true);
        Activity topUp = topUp(beijing);
        topUp.findViewById(R.id.btn_next).performClick();
        // The load is refused, so the screen shows a failure with an error code and points the
        // user to a refund.
        Screens.waitFor(() -> Screens.shows(topUp).contains("充值失败（01-400902）"));
        assertTrue(Screens.shows(topUp).contains("充值失败（01-400902），请申请退款或联系客服"));

        Activity records = Screens.start(with(TransitCardRecordsActivity.class, beijing));
        ListView list = (ListView) records.findViewById(R.id.records);
        // The records join into three rows. The failed top-up comes first, with trade type 1 and
        // status 1002, and two card log entries follow, newest first.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        ResponseOrder failed = (ResponseOrder) list.getAdapter().getItem(0);
        assertEquals(1, failed.getTrade_type());
        assertEquals("1002", failed.getOrder_status());
        assertEquals("26-12-01 08:30:15", ((ResponseOrder) list.getAdapter().getItem(1)).getOrder_time());
        assertEquals("26-11-29 07:45:00", ((ResponseOrder) list.getAdapter().getItem(2)).getOrder_time());
        StringBuilder amounts = new StringBuilder();
        for (int i = 0; i < 3; i++) amounts.append(((TextView) list.getChildAt(i).findViewById(R.id.transaction_amount)).getText()).append(' ');
        // Top-ups show with +, card spending with -, all in units with two decimals.
        assertEquals("+50.00 -4.00 -2.00 ", amounts.toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = Screens.next(records);
        Activity order = Screens.start(detail);
        Screens.waitFor(() -> !DialogUtils.isShowing());
        assertEquals("写卡失败", text(order, R.id.status));
        assertEquals("申请退款", text(order, R.id.btn_complete));
        // Asking for the refund closes the order screen.
        order.findViewById(R.id.btn_complete).performClick();
        Screens.waitFor(order::isFinishing);

        // Reopening the same order shows it as being refunded, and the disabled button stops a
        // second refund request.
        Activity refunding = Screens.start(detail);
        Screens.waitFor(() -> "退款中".equals(text(refunding, R.id.status)));
        assertEquals("退款中", text(refunding, R.id.btn_complete));
        assertFalse(refunding.findViewById(R.id.btn_complete).isEnabled());
    }
}
