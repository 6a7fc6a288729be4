/*
 * Covers getting a transit card onto the phone: checking and binding a mobile number, choosing a
 * city for the card that needs one, then paying and issuing from the issue screen. Before each
 * test, phone() gives the test its own CPLC and a card image holding it, then pulls that phone's
 * card list from the server into the preference cache, which card() reads back by AID. with()
 * builds the intents the screens expect, and issue() brings the issue screen to the point of
 * submitting. The @After step restores the unpaid answer and the sample card image for the tests
 * that follow.
 */
package com.rensara.wallet.oneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Issuing a card from the card list: the number check, the city, the fee, payment, the TSM. */
@RunWith(RobolectricTestRunner.class)
public class IssueTest {
    /**
     * AIDs of the three cards these tests use, as they appear in the cached card list.
     */
    static final String BJ = "9156000014010001", SZT = "535A542E57414C4C45542E454E56", YCT = "5943542E55534552";

    /**
     * Holds each test's card image file; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
        String cplc = Screens.newCplc();
        // The image comes first, so the SDK and InitParams hold the same CPLC before the card list
        // is fetched for it.
        Screens.card(folder.getRoot(), cplc);
        InitParams.setCplc(WalletApplication.getInstance(), cplc);
        // Fills cache_card_list, which card() searches; without it card() has no list to read.
        new ServiceCardList().refreshCardListFromServer(WalletApplication.getInstance(), true);
    }

    @After
    public void sampleCard() {
        // The answer is set through a static call and so outlives the test; it is put back to
        // unpaid for the next one.
        PayTask.answerPaidForTests(false);
        Screens.sampleCard();
    }

    static CardInfo card(String aid) {
        for (CardInfo card : PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class,
                WalletApplication.getInstance()).getList()) {
            if (aid.equals(card.getAid())) return card;
        }
        // A card missing from the cache fails the test with its AID as the message.
        throw new AssertionError(aid);
    }

    static Intent with(Class<?> screen, CardInfo card, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardInfo", card);
        // Extras come as key/value pairs: with(X, card, "MOBILE_NUMBER", "13912345678") adds one
        // string extra beside the card.
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        return new Intent(WalletApplication.getInstance(), screen).putExtras(bundle);
    }

    static String smsCode(String mobile) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/wallet-server/sms-codes.txt"))) {
            // Matching the number plus a space keeps a longer number with the same start from
            // matching; substring(12) drops those 12 characters. The last matching line wins, and
            // null means no code was sent.
            if (line.startsWith(mobile + " ")) code = line.substring(12);
        }
        return code;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theNumberIsCheckedThenBoundByItsSmsCode() throws Exception {
        Activity check = Screens.start(with(MobileValidationActivity.class, card(SZT)));
        Button get = (Button) check.findViewById(R.id.btn_get);
        get.performClick();
        // Empty input, then two malformed numbers, each shows an error message.
        assertEquals("请输入手机号码", text(check, R.id.tv_error_message));
        ((EditText) check.findViewById(R.id.pnone_number)).setText("12012345678");
        get.performClick();
        assertEquals("请输入正确的手机号码", text(check, R.id.tv_error_message));
        ((EditText) check.findViewById(R.id.pnone_number)).setText("1,012345678");
        get.performClick();
        assertEquals("请输入正确的手机号码", text(check, R.id.tv_error_message));

        String mobile = "199" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) check.findViewById(R.id.pnone_number)).setText(mobile);
        get.performClick();
        Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown may have ticked while the toast was awaited, so any value from 50 to 59
        // seconds passes.
        assertTrue(get.getText().toString().matches("5[0-9]秒后重新获取"));
        check.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入验证码", text(check, R.id.tv_error_message));
        ((EditText) check.findViewById(R.id.vertical_code)).setText("x" + smsCode(mobile));
        check.findViewById(R.id.btn_next).performClick();
        // waitFor returns once the empty-code message is replaced; the next line checks that the
        // replacement is the wrong-code text.
        Screens.waitFor(() -> !text(check, R.id.tv_error_message).equals("请输入验证码"));
        assertEquals("验证码错误", text(check, R.id.tv_error_message));

        ((EditText) check.findViewById(R.id.vertical_code)).setText(smsCode(mobile));
        check.findViewById(R.id.btn_next).performClick();
        Intent issue = Screens.next(check);
        assertEquals(TransitCardIssueActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals(mobile, issue.getStringExtra("MOBILE_NUMBER"));
        // A correct code opens issuing with the number passed along, and the validation screen
        // closes itself.
        assertTrue(check.isFinishing());
    }

    private static RecyclerView cities(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.select_city_list);
        // A RecyclerView makes its item views only on layout, so the list is measured and laid out
        // at a fixed 480 by 2000 before its children are counted; each poll does this again.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void theLingnanCardGoesOnWithASupportedCityFromTheListOrTheSearch() {
        InitParams.setMobileNumByCplc(WalletApplication.getInstance(), "13912345678");
        Activity cityList = Screens.start(with(CityListActivity.class, card(YCT)));
        Screens.waitFor(() -> cities(cityList).getChildCount() == 4);
        RecyclerView list = cities(cityList);
        String shows = Screens.shows(cityList);
        // Section letter and city alternate, each line two spaces in, as Screens.shows writes
        // them.
        assertTrue(shows, shows.contains("D\n  东莞\n  F\n  佛山\n  G\n  广州\n  Z\n  珠海\n"));
        // Child 0 is the 东莞 row, refused with a message; child 2 is 广州, which goes on to issuing.
        list.getChildAt(0).performClick();
        assertTrue(Screens.shows(cityList).contains("抱歉,您选择的城市暂不支持,敬请期待!"));
        list.getChildAt(2).performClick();
        Intent issue = Screens.next(cityList);
        assertEquals(TransitCardIssueActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals("440100", issue.getStringExtra("city_code"));
        // The intent carries the card, with its card id, as well as the city code.
        assertEquals("1003", ((CardInfo) issue.getSerializableExtra("cardInfo")).getCard_id());

        cityList.findViewById(R.id.select_card_edit).performClick();
        Intent search = Screens.next(cityList);
        // the city list crosses to the search screen in a Parcel, as between Android's processes
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(search.getExtras());
        parcel.setDataPosition(0);
        // Reading back with this class's loader lets the Serializable CardInfo be rebuilt.
        Bundle extras = parcel.readBundle(getClass().getClassLoader());
        Activity searching = Screens.start(new Intent(search).replaceExtras(extras));
        ((EditText) searching.findViewById(R.id.select_card_edit)).setText("zhu");
        RecyclerView found = cities(searching);
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        Intent zhuhai = Screens.next(searching);
        assertEquals(TransitCardIssueActivity.class.getName(), zhuhai.getComponent().getClassName());
        assertEquals("440400", zhuhai.getStringExtra("city_code"));
    }

    /** the issue screen for the card, its agreement ticked and next pressed */
    private static Activity issue(CardInfo card) {
        Activity issue = Screens.start(with(TransitCardIssueActivity.class, card, "MOBILE_NUMBER", "13912345678"));
        // The fee text fills once the screen has loaded its price, so next is pressed only after
        // that.
        Screens.waitFor(() -> !text(issue, R.id.card_open_money).isEmpty());
        issue.findViewById(R.id.btn_next).performClick();
        // Pressing next without the tick only brings this toast.
        assertEquals("请勾选接受服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) issue.findViewById(R.id.checkbox)).setChecked(true);
        issue.findViewById(R.id.btn_next).performClick();
        return issue;
    }

    @Test
    public void aChargedCardIsIssuedOncePaid() {
        // a CPLC fix that the TSM refuses makes no order, so nothing is paid
        InitParams.setNfcId(WalletApplication.getInstance(), "not a die id");
        issue(card(SZT));
        Screens.waitFor(() -> "获取订单号失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取订单号失败!", ShadowToast.getTextOfLatestToast());
        // Cleared so the later attempts in this test get an order.
        InitParams.setNfcId(WalletApplication.getInstance(), "");

        Activity unpaid = issue(card(SZT));
        assertEquals("开卡活动价9.9元", text(unpaid, R.id.card_open_money));
        // PayTask answers unpaid until switched on, so this attempt ends in the cancel toast.
        Screens.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        PayTask.answerPaidForTests(true);
        Activity paid = issue(card(SZT));
        // Once paid, issuing ends on the details screen holding the issued card.
        Intent details = Screens.next(paid);
        assertEquals(TransitCardDetailsActivity.class.getName(), details.getComponent().getClassName());
        CardInfo issued = (CardInfo) details.getSerializableExtra("cardInfo");
        assertEquals(2, issued.getInstall_status());
        assertEquals("00005180000000000001", issued.getCard_number());
        // card() reads the cache again, so this checks that the stored list was updated as well.
        assertEquals(2, card(SZT).getInstall_status());
        assertEquals("开卡成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeCardSkipsPaymentAndACardIssuedAlreadyIsRefused() {
        // Back on the sample image with a fixed CPLC for which BJ is refused as already issued;
        // its zero fee means no payment comes before that refusal.
        Screens.sampleCard();
        InitParams.setCplc(WalletApplication.getInstance(),
                "47905168479171052B006301123456780101470063104700631100000000000000000000000000000001");
        Activity issue = issue(card(BJ));
        assertEquals("开卡费0.0元", text(issue, R.id.card_open_money));
        Screens.waitFor(() -> "重复开卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重复开卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardThatRefusesTheScriptOffersRetryAndRefund() throws Exception {
        // Strips the BJ applet's answers to commands starting with that prefix in this test's own
        // image.
        Screens.refuse(BJ, "80E2");
        Activity issue = issue(card(BJ));
        Screens.waitFor(() -> Screens.dialog() != null && Screens.shows(issue).contains("开卡失败，您可以重试或申请退款"));
        // Cancel tries again; the card refuses again and the same dialog returns.
        Screens.dialog().findViewById(R.id.btn_cancel).performClick();
        Screens.waitFor(() -> Screens.dialog() != null && Screens.shows(issue).contains("开卡失败，您可以重试或申请退款"));
        // Confirm submits a refund, after which the screen finishes.
        Screens.dialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(issue::isFinishing);
        assertEquals("申请退款提交成功!", ShadowToast.getTextOfLatestToast());
    }
}
