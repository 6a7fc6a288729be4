/*
 * Covers the entry points that Android and other apps reach instead of the launcher: NFC
 * transaction broadcasts, the tap-and-pay receiver and its route service, the SE access service's
 * AIDL interfaces, an external issue intent, WSOperateUtil callbacks, the DaoImpl database and
 * AlipayTools. The @Before hook gives every test server and NFC access, a new CPLC and a card list
 * refreshed from the server, so card(BJ) and the cached list exist before any test body runs.
 * EventBus messages reach the posted field through onEvent only in tests that register this
 * object. The @After hook unregisters it, sets the Alipay test answer back to unpaid and restores
 * the sample card.
 */
package com.rensara.wallet.oneplus;

import static com.rensara.wallet.oneplus.IssueTest.BJ;
import static com.rensara.wallet.oneplus.IssueTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elterix.access.AccessService;
import com.elterix.access.ISeDevice;
import com.elterix.access.ISeService;
import com.rensara.wallet.oneplus.alipay.AlipayTools;
import com.rensara.wallet.oneplus.auxiliary.ConsumeReceiver;
import com.rensara.wallet.oneplus.auxiliary.NFCRouteService;
import com.rensara.wallet.oneplus.auxiliary.TapAndPayReceiver;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.GetMoneyBackInfo;
import com.rensara.wallet.oneplus.model.Transaction;
import com.rensara.wallet.oneplus.sqliteuser.DatabaseHelperManager;
import com.rensara.wallet.oneplus.sqliteuser.dao.DaoImpl;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** What Android and other apps start: broadcasts, services, the SE access service, the database. */
@RunWith(RobolectricTestRunner.class)
public class SystemStartsTest {
    /**
     * Directory under which Screens.card writes the new phones of the tests that switch cards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Last EventMessage delivered to onEvent. It stays null until a registered test receives one,
     * and it is reset by hand when a later event must be told apart from an earlier one.
     */
    private EventMessage posted;

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
        // The new CPLC is set before the server refresh, so the card list that is fetched belongs
        // to this phone.
        InitParams.setCplc(WalletApplication.getInstance(), Screens.newCplc());
        new ServiceCardList().refreshCardListFromServer(WalletApplication.getInstance(), true);
    }

    @After
    public void sampleCard() {
        // Checked first, so tests that never registered this object are left alone.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // Puts the test payment answer back to unpaid, so a paid answer from one test does not
        // reach the next.
        PayTask.answerPaidForTests(false);
        Screens.sampleCard();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        posted = message;
    }

    /** who is on top, as getRunningTasks tells */
    private static void onTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager manager = (ActivityManager) WalletApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Arrays.asList(task));
    }

    /**
     * Builds the transaction broadcast addressed to this package, with a fixed source and AID and
     * the hex TLV text turned into bytes.
     */
    private static Intent transaction(String tlv) {
        return new Intent("com.nxp.action.TRANSACTION_DETECTED").setPackage(WalletApplication.getInstance().getPackageName())
                .putExtra("com.nxp.extra.SOURCE", "com.nxp.smart_mx.ID")
                .putExtra("com.nxp.extra.AID", new byte[]{(byte) 0x91, 0x56, 0, 0, 0x14, 0x01, 0, 0x01})
                .putExtra("com.nxp.extra.DATA", com.elterix.common.util.ByteHelperUtil.hexStringToByteArray(tlv));
    }

    @Test
    public void aPaymentEventUpdatesTheBalanceAndIsShown() {
        EventBus.getDefault().register(this);
        Activity inFront = Screens.start(CardListActivity.class);
        // Waits for the card list's loading dialog to close, so the latest dialog afterwards can
        // only be the payment one.
        Screens.waitFor(() -> !DialogUtils.isShowing());
        onTop(inFront.getPackageName());
        // The amount 000000000150 shows as 1.50 and the balance 000000005080 as 50.80, so both are
        // in hundredths of a yuan. The event carries code 256 and the raw 5080, and the same value
        // is written to the cached BJ card.
        WalletApplication.getInstance().sendBroadcast(transaction("9F0206000000000150" + "9F7906000000005080" + "5F2A020156" + "9C0106"));
        Screens.waitFor(() -> posted != null);
        assertEquals(256, posted.code);
        assertEquals(5080, posted.bundle.getInt(ConsumeReceiver.EXTRA_BALANCE));
        assertEquals(5080, card(BJ).getBalance());
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("本次消费 1.50 元，余额 50.80 元", content.getText().toString());

        // With another app in front, the same kind of event starts ConsumeInfoActivity instead of
        // showing a dialog.
        onTop("other.app");
        WalletApplication.getInstance().sendBroadcast(transaction("9F0206000000000200" + "9F7906000000004880" + "5F2A020156" + "9C0106"));
        Intent info = Screens.next(inFront);
        assertEquals(ConsumeInfoActivity.class.getName(), info.getComponent().getClassName());
        Activity popUp = Screens.start(info);
        assertEquals("本次消费 2.00 元，余额 48.80 元", IssueTest.text(popUp, R.id.content));
        popUp.findViewById(R.id.btn_single).performClick();
        assertTrue(popUp.isFinishing());

        // a top-up event is not a payment
        posted = null;
        // Only the last field changes, from 06 to 02, and that alone makes the event a top-up: no
        // event is posted and the balance stays at 4880 from the payment before.
        WalletApplication.getInstance().sendBroadcast(transaction("9F0206000000005000" + "9F7906000000009880" + "5F2A020156" + "9C0102"));
        Screens.settle();
        assertNull(posted);
        assertEquals(4880, card(BJ).getBalance());
    }

    @Test
    public void tapAndPaySwitchesTheDefaultCardAndSaysWhetherItPassed() throws Exception {
        Application app = WalletApplication.getInstance();
        // The receiver starts NFCRouteService by action only. Resolving that action through the
        // package manager checks that the manifest maps it to the service class.
        new TapAndPayReceiver().onReceive(app, new Intent("com.android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT_EXT"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.nxp.wallet.oneplus.auxiliary.NFCRouteService", service.getAction());
        assertEquals(NFCRouteService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);

        // The start command sets the static isSwitchPass flag and starts TapPayActivity, whose
        // text says whether the switch reached the wallet.
        Robolectric.buildService(NFCRouteService.class, service).create().startCommand(0, 1);
        assertTrue(WalletApplication.isSwitchPass);
        Intent tapPay = shadowOf(app).getNextStartedActivity();
        assertEquals(TapPayActivity.class.getName(), tapPay.getComponent().getClassName());
        assertEquals("刷卡状态已转换到雪球钱包", IssueTest.text(Screens.start(tapPay), R.id.content));

        // a card whose registry refuses the switch
        Screens.card(folder.getRoot(), Screens.newCplc());
        // Refusing this command to this AID makes the switch fail. The default payment setting
        // names another component when the failure screen is opened.
        Screens.refuse("A00000015143525300", "80F0");
        Robolectric.buildService(NFCRouteService.class, service).create().startCommand(0, 2);
        assertFalse(WalletApplication.isSwitchPass);
        Settings.Secure.putString(app.getContentResolver(), "nfc_payment_default_component", "other/other.Pay");
        assertEquals("刷卡状态转换到雪球钱包失败", IssueTest.text(Screens.start(shadowOf(app).getNextStartedActivity()), R.id.content));
    }

    /** an AIDL call, on its own thread as binder calls are, while the main looper runs */
    private static <T> T binderCall(Callable<T> call) throws Exception {
        ExecutorService binder = Executors.newSingleThreadExecutor();
        Future<T> result = binder.submit(call);
        Screens.waitFor(result::isDone);
        binder.shutdown();
        return result.get();
    }

    @Test
    public void otherAppsReachTheSecureElementThroughTheAccessService() throws Exception {
        AccessService access = Robolectric.buildService(AccessService.class).create().get();
        // An intent that names the service class is refused with null, and only the action intent
        // binds, as another app would.
        assertNull(access.onBind(new Intent().setClassName("com.rensara.wallet.oneplus", AccessService.class.getName())));
        IBinder binder = access.onBind(new Intent("com.elterix.access.AccessService"));
        ISeService seService = ISeService.Stub.asInterface(binder);
        assertEquals("1.0", seService.getVersion());
        String name = seService.getDevices()[0];
        assertTrue(name.startsWith("phone-oneplus-"));
        // An unknown device name gives null rather than an error.
        assertNull(seService.getDevice("no such phone"));
        ISeDevice device = ISeDevice.Stub.asInterface(seService.getDevice(name).asBinder());
        assertEquals(name, device.getName());

        String cached = InitParams.getCplc(WalletApplication.getInstance());
        // With a cached CPLC the device answers from the cache in a result_code 0 JSON. Once the
        // cache is cleared, the same call reads the card, so it has to go through binderCall.
        assertEquals("{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"cplc\":\"" + cached + "\"}}", device.getCplc());
        InitParams.setCplc(WalletApplication.getInstance(), "");
        String read = binderCall(device::getCplc);
        assertTrue(read, read.contains("\"cplc\":\"47905168479171052B0063011234567801014700631047006311"));

        // an issue for another app: a new phone, a paid order
        String cplc = Screens.newCplc();
        Screens.card(folder.getRoot(), cplc);
        InitParams.setCplc(WalletApplication.getInstance(), cplc);
        Map<String, String> param = new HashMap<>();
        param.put("instance_id", IssueTest.SZT);
        param.put("sp_id", "1504209900006276");
        param.put("mobnum", "13912345678");
        // Without biz_serial_no the issue is refused with 9999. With an order paid for 990 it
        // succeeds, and the same paid order a second time gives 1134. The first 21 characters are
        // exactly the result_code part of the answer.
        assertEquals("{\"result_code\":\"9999\"", binderCall(() -> device.issueCard(param)).substring(0, 21));
        param.put("biz_serial_no", Screens.paidOrder(IssueTest.SZT, "1", 990));
        String issued = binderCall(() -> device.issueCard(param));
        // The null data member is removed, so the check holds whether or not the answer includes
        // it.
        assertEquals("{\"result_code\":\"0\",\"result_msg\":\"success\"}", issued.replace("\"data\":null,", ""));
        assertEquals("{\"result_code\":\"1134\"", binderCall(() -> device.issueCard(param)).substring(0, 21));
    }

    @Test
    public void anotherAppsIssueOfTheBeijingCardEndsWithResultOk() throws Exception {
        Screens.card(folder.getRoot(), Screens.newCplc());
        Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse("wallet://card?type=BMAC&action=issue"))
                .setClassName(WalletApplication.getInstance(), TransitCardIssueActivity.class.getName());
        Activity issue = Screens.start(external);
        Intent check = Screens.next(issue);
        assertEquals(MobileValidationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1", check.getStringExtra("EXTERNAL_APP_FLAG"));
        Screens.waitFor(() -> !IssueTest.text(issue, R.id.card_open_money).isEmpty());
        assertEquals("开卡费0.0元", IssueTest.text(issue, R.id.card_open_money));

        // The validation screen is never run here. Posting event 261 with MOBILE_NUMBER added to
        // its extras stands for its answer.
        android.os.Bundle number = check.getExtras();
        number.putString("MOBILE_NUMBER", "13912345678");
        EventBus.getDefault().post(new EventMessage(261, number));
        ((CheckBox) issue.findViewById(R.id.checkbox)).setChecked(true);
        // After the agreement tick and Next, the issue finishes with RESULT_OK for the calling
        // app.
        issue.findViewById(R.id.btn_next).performClick();
        Screens.waitFor(issue::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
    }

    @Test
    public void aListenerThatAsksAgainFromItsAnswerHearsTheSecondAnswer() {
        final List<String> heard = new java.util.ArrayList<>();
        // The listener calls getCplc again from inside its first onSuccess. Both answers must
        // arrive and be equal, so a request made during a callback is still delivered.
        WSOperateUtil.getCplc(new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int task_code, String result_code, String data, String result_msg) {
                heard.add(data);
                if (heard.size() == 1) WSOperateUtil.getCplc(this);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                heard.add(errorCode);
            }
        });
        Screens.waitFor(() -> heard.size() == 2);
        assertEquals(2, heard.size());
        assertEquals(heard.get(0), heard.get(1));
    }

    @Test
    public void theWalletDatabaseKeepsItsRows() throws Exception {
        DaoImpl dao = new DaoImpl(WalletApplication.getInstance());
        GetMoneyBackInfo refund = new GetMoneyBackInfo();
        refund.setBiz_serial_no("SNB1");
        refund.setPayment_channel("02");
        // save returns true for a single object and for a list of one type. A list that mixes two
        // types returns false and adds no GetMoneyBackInfo row, which is why the count stays at
        // three.
        assertTrue(dao.save(refund));
        GetMoneyBackInfo second = new GetMoneyBackInfo();
        second.setBiz_serial_no("SNB2");
        assertTrue(dao.save(Arrays.asList(second, new GetMoneyBackInfo())));
        // No database transaction may be left open after a batch save.
        assertFalse(DatabaseHelperManager.getInstance().pullDatabaseHelper(WalletApplication.getInstance()).getWritableDatabase().inTransaction());
        assertFalse(dao.save(Arrays.<Object>asList(new GetMoneyBackInfo(), new Transaction())));
        List<GetMoneyBackInfo> rows = dao.queryAll(GetMoneyBackInfo.class);
        assertEquals(3, rows.size());
        assertEquals("SNB1", rows.get(0).getBiz_serial_no());
        assertEquals("SNB2", dao.querySingle(GetMoneyBackInfo.class, rows.get(1).getId()).getBiz_serial_no());
        // Deleting the first row leaves two, and an empty list is reported as false rather than as
        // a save of nothing.
        assertTrue(dao.delete(rows.get(0)));
        assertEquals(2, dao.queryAll(GetMoneyBackInfo.class).size());
        assertFalse(dao.save(java.util.Collections.<GetMoneyBackInfo>emptyList()));

        assertTrue(dao.save(new Transaction()));
        // Transaction ids start at 1 in this fresh database, so id 2 is absent.
        assertNotNull(dao.querySingle(Transaction.class, 1));
        assertNull(dao.querySingle(Transaction.class, 2));
        assertTrue(WalletApplication.getInstance().getDatabasePath("Wallet.db").exists());
        // After releaseAll, a new DaoImpl still finds the two rows in Wallet.db. The second
        // releaseAll leaves the helper released for the next test.
        DatabaseHelperManager.getInstance().pullDatabaseHelper(WalletApplication.getInstance()).releaseAll();
        assertEquals(2, new DaoImpl(WalletApplication.getInstance()).queryAll(GetMoneyBackInfo.class).size());
        DatabaseHelperManager.getInstance().pullDatabaseHelper(WalletApplication.getInstance()).releaseAll();
    }

    @Test
    public void alipayToolsSignTheRequestAndReportTheUnpaidAnswer() {
        Activity screen = Screens.start(SettingsActivity.class);
        AlipayTools tools = new AlipayTools(screen, "SNB1", "开卡费", "http://127.0.0.1/notify", "9.90");
        // The order text holds the method name and a sign parameter, and the order number appears
        // URL-encoded inside its JSON content.
        String request = tools.getOrderInfo();
        assertTrue(request, request.contains("method=alipay.trade.app.pay") && request.contains("&sign="));
        assertTrue(request, request.contains("out_trade_no%22%3A%22SNB1"));
        final String[] answer = new String[1];
        tools.setOnAlipayListener(new AlipayTools.OnAlipayListener() {
            @Override
            public void onFailed(int errCode) {
                answer[0] = "failed " + errCode;
            }

            @Override
            public void onSucesss(String result) {
                answer[0] = result;
            }
        }).pay();
        Screens.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"resultStatus\":\"6001\""));
    }
}
