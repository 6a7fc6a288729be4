package walletserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.elterix.business.common.SnowballService;
import com.elterix.business.common.WalletServiceProvider;
import com.elterix.common.util.JsonUtil;
import com.elterix.net.OnFileResponseListener;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.GsonParser;
import com.elterix.net.parser.StringParser;
import com.google.gson.JsonParser;
import com.rensara.wallet.oneplus.Screens;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.business.ServiceCardList;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseDataBean;
import com.rensara.wallet.oneplus.model.BaseResponse;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.CityListResponse;
import com.rensara.wallet.oneplus.model.RequestCardFee;
import com.rensara.wallet.oneplus.model.RequestOrderList;
import com.rensara.wallet.oneplus.model.RequestOrderNum;
import com.rensara.wallet.oneplus.model.RequestOrderStatus;
import com.rensara.wallet.oneplus.model.RequestRefundMoney;
import com.rensara.wallet.oneplus.model.RequestUpdateOrderState;
import com.rensara.wallet.oneplus.model.ResponseCardFee;
import com.rensara.wallet.oneplus.model.ResponseGetTradeNO;
import com.rensara.wallet.oneplus.model.ResponseOrder;
import com.rensara.wallet.oneplus.model.ResponseOrderList;
import com.rensara.wallet.oneplus.model.SupportCityItem;
import com.rensara.wallet.oneplus.model.UpdateInfo;
import com.rensara.wallet.oneplus.task.bean.request.RequestFeedback;
import com.rensara.wallet.oneplus.task.bean.request.RequestSoftAgree;
import com.rensara.wallet.oneplus.task.bean.response.ResponseAgreeContent;
import com.rensara.wallet.oneplus.task.bean.response.ResponseFeedback;
import com.rensara.wallet.oneplus.task.http.RequestParamsWrapper;
import com.rensara.wallet.oneplus.utils.Md5Util;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The server stand-in through the app's own request code, and the TSM through the provider. */
@RunWith(RobolectricTestRunner.class)
public class WalletServerTest {
    private static final String SZT = "535A542E57414C4C45542E454E56";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void server() throws Exception {
        WalletServer.ensureRunning(System.getProperty("wallet.server"));
        PayTask.answerPaidForTests(false);
    }

    /** what the listener got, after the main looper ran until it got something */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    private static <T> T post(RequestParams params) throws InterruptedException {
        final AtomicReference<Object> answer = new AtomicReference<>();
        OnResponseListener<Object> listener = new OnResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                answer.set(response);
            }

            @Override
            public void onFailure(int code, String error) {
                answer.set("failure " + code);
            }
        };
        if (params instanceof RequestEntityParams) {
            RequestManager.getInstance().post((RequestEntityParams) params, listener);
        } else {
            RequestManager.getInstance().post(params, listener);
        }
        @SuppressWarnings("unchecked") T result = (T) await(answer);
        return result;
    }

    private static RequestParams form(String url, Class<?> parsed, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        RequestParams<String> request = new RequestParams.Builder().setUrl(url).setParams(params)
                .setParser(parsed == null ? new StringParser() : new GsonParser<>(parsed)).build();
        // the screens that build their requestParam themselves post it as it is
        return params.containsKey("requestParam") ? request : RequestParamsWrapper.wrapParams(request);
    }

    private static <E> BaseDataBean entity(String url, E entity) throws InterruptedException {
        return post(new RequestEntityParams<BaseDataBean, E>("--WSN_WALLET--", url, entity, new GsonParser<>(BaseDataBean.class)));
    }

    @Test
    public void catalogueFillsTheCachedCardList() {
        InitParams.setCplc(WalletApplication.getInstance(), "01");
        new ServiceCardList().refreshCardListFromServer(WalletApplication.getInstance(), true);
        List<CardInfo> cards = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class,
                WalletApplication.getInstance()).getList();
        assertEquals(3, cards.size());
        assertEquals("北京一卡通", cards.get(0).getCard_name());
        assertEquals("9156000014010001", cards.get(0).getAid());
        assertTrue(cards.get(0).getUse_range().startsWith(System.getProperty("wallet.server") + "/wallet/page/"));
    }

    @Test
    public void configAdsAgreementFeedbackAndCities() throws Exception {
        BaseResponse qq = post(form(RequestUri.GET_APP_CONFIG_INFO_URL, BaseResponse.class, "keyName", "oneplus_qq"));
        assertEquals(0, qq.getStatus());
        assertEquals("100000001", qq.data.get("valueName").getAsString());
        BaseResponse unknown = post(form(RequestUri.GET_APP_CONFIG_INFO_URL, BaseResponse.class, "keyName", "nothing"));
        assertEquals(1, unknown.getStatus());

        BaseResponse ads = post(form(RequestUri.URL_QUERY_AD_LIST, BaseResponse.class, "packageName", "com.rensara.wallet.oneplus"));
        assertEquals(2, ads.data.getAsJsonArray("adList").size());

        RequestSoftAgree agree = new RequestSoftAgree();
        agree.setAuth_token("token");
        String agreement = post(form(RequestUri.URL_GET_AGREEMENT, null, "requestParam",
                JsonUtil.getInstance().serializeObject(agree)));
        ResponseAgreeContent content = JsonUtil.getInstance().deSerializeString(agreement, ResponseAgreeContent.class);
        assertEquals(1, content.getStatus());
        assertTrue(content.getData().getAgreement_content().contains("服务协议"));

        RequestFeedback feedback = new RequestFeedback();
        feedback.setContent("刷卡很快");
        feedback.setUser_id("13912345678");
        String thanks = post(form(RequestUri.URL_USER_FEEDBACK, null, "requestParam",
                JsonUtil.getInstance().serializeObjectJson(feedback).toString()));
        assertEquals(1, JsonUtil.getInstance().deSerializeString(thanks, ResponseFeedback.class).getStatus());
        assertTrue(new String(Files.readAllBytes(Paths.get("target/wallet-server/feedback.txt")), StandardCharsets.UTF_8)
                .contains("13912345678\t刷卡很快"));

        String cities = post(form(RequestUri.URL_GET_ALL_CITY_LIST, null, "instance_id", "5943542E55534552"));
        CityListResponse list = JsonUtil.getInstance().deSerializeString(cities, CityListResponse.class);
        assertEquals("0", list.resp_code);
        SupportCityItem[] items = JsonUtil.getInstance().deSerializeString(list.data, SupportCityItem[].class);
        assertEquals("广州", items[0].city_name);
        assertEquals("0", items[0].getIs_support());
        String none = post(form(RequestUri.URL_GET_ALL_CITY_LIST, null, "instance_id", SZT));
        assertEquals("1", JsonUtil.getInstance().deSerializeString(none, CityListResponse.class).resp_code);
    }

    @Test
    public void versionCheckOffersTheNewerPackageWithItsMd5() throws Exception {
        UpdateInfo current = new UpdateInfo();
        current.setVersion_code("2422");
        current.setPackage_name("com.rensara.wallet.oneplus");
        String answer = post(form(RequestUri.URL_CHECKV2_VERSION_UPDATE, null, "requestParam",
                JsonUtil.getInstance().serializeObjectJson(current).toString()));
        UpdateInfo update = JsonUtil.getInstance().deSerializeString(answer, UpdateInfo.class);
        assertEquals("1", update.getStatus());
        assertEquals("wallet-2.4.23.apk", update.getApk_name());

        final AtomicReference<String> path = new AtomicReference<>();
        RequestManager.getInstance().downFile("apk", update.getDownload_url(), folder.getRoot().getPath(), "update.apk",
                new OnFileResponseListener() {
                    @Override
                    public void onSuccess(String s) {
                        path.set(s);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        path.set("failure " + code);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                    }
                });
        assertEquals(update.getMd5(), Md5Util.Md5ByFile(new File(await(path))));

        current.setVersion_code("2423");
        String latest = post(form(RequestUri.URL_CHECKV2_VERSION_UPDATE, null, "requestParam",
                JsonUtil.getInstance().serializeObjectJson(current).toString()));
        assertEquals("0", JsonUtil.getInstance().deSerializeString(latest, UpdateInfo.class).getStatus());
    }

    @Test
    public void smsCodeBindsTheNumberOnlyWhenRight() throws Exception {
        String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000);
        BaseResponse bad = post(form(RequestUri.URL_SENDSMSRANDOM, BaseResponse.class, "mobileNo", "12345", "cplc", "C1"));
        assertEquals(1, bad.getStatus());
        assertEquals(0, ((BaseResponse) post(form(RequestUri.URL_SENDSMSRANDOM, BaseResponse.class, "mobileNo", mobile, "cplc", "C1"))).getStatus());
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/wallet-server/sms-codes.txt"))) {
            if (line.startsWith(mobile + " ")) {
                code = line.substring(mobile.length() + 1);
            }
        }
        String wrong = code.equals("000000") ? "111111" : "000000";
        BaseResponse refused = post(form(RequestUri.URL_VERIFSMSRANDOM, BaseResponse.class, "mobileNo", mobile, "randomNo", wrong, "cplc", "C1"));
        assertEquals(1, refused.getStatus());
        assertEquals(1, ((BaseResponse) post(form(RequestUri.URL_QUERY_MOBILE_NUM, BaseResponse.class, "cplc", "C1"))).getStatus());
        BaseResponse verified = post(form(RequestUri.URL_VERIFSMSRANDOM, BaseResponse.class, "mobileNo", mobile, "randomNo", code, "cplc", "C1"));
        assertEquals(0, verified.getStatus());
        BaseResponse bound = post(form(RequestUri.URL_QUERY_MOBILE_NUM, BaseResponse.class, "cplc", "C1"));
        assertEquals(mobile, bound.data.get("mobileNo").getAsString());
    }

    private static RequestOrderNum order(String aid, String payType, int cents, String cplc) {
        RequestOrderNum order = new RequestOrderNum();
        order.setInstance_id(aid);
        order.setPay_type(payType);
        order.setTxn_amt(String.valueOf(cents));
        order.setCplc(cplc);
        order.setPayment_channel("07");
        return order;
    }

    private static ResponseOrder status(String no) throws InterruptedException {
        RequestOrderStatus query = new RequestOrderStatus();
        query.biz_serial_no = no;
        return entity(RequestUri.URL_QUERY_ORDER_STATUS, query).getDataObject(ResponseOrder.class);
    }

    @Test
    public void feesAndAnOrdersWayFromMadeToDoneToRefunding() throws Exception {
        RequestCardFee fee = new RequestCardFee();
        fee.setCard_id("1002");
        ResponseCardFee issueFee = entity(RequestUri.URL_GET_ISSUE_CARD_FEE, fee).getDataObject(ResponseCardFee.class);
        assertEquals("1", issueFee.getCard_switch_status());
        assertEquals("9.9", issueFee.getActivity_amount());
        fee.setCard_id("9");
        assertEquals("1001", entity(RequestUri.URL_GET_ISSUE_CARD_FEE, fee).result_code);

        assertEquals("1001", entity(RequestUri.URL_OUT_TRADE_NO, order(SZT, "2", 0, "C2")).result_code);
        BaseDataBean made = entity(RequestUri.URL_OUT_TRADE_NO, order(SZT, "1", 0, "C2"));
        ResponseGetTradeNO trade = made.getDataObject(ResponseGetTradeNO.class);
        assertTrue(trade.signedData.contains("out_trade_no%22%3A%22" + trade.snbOrderNo));
        assertEquals("1000", status(trade.snbOrderNo).getOrder_status());

        RequestRefundMoney refund = new RequestRefundMoney();
        refund.setBiz_serial_no(trade.snbOrderNo);
        assertEquals("1003", entity(RequestUri.URL_REFUNC_APPLY_WS, refund).result_code);
        RequestUpdateOrderState done = new RequestUpdateOrderState();
        done.biz_serial_no = trade.snbOrderNo;
        assertEquals("0000", entity(RequestUri.URL_UPDATE_ORDER_STATE, done).result_code);
        assertEquals("1001", status(trade.snbOrderNo).getOrder_status());
        assertEquals("0000", entity(RequestUri.URL_REFUNC_APPLY_WS, refund).result_code);
        ResponseOrder refunding = status(trade.snbOrderNo);
        assertEquals("1004", refunding.getOrder_status());
        assertEquals("退款中", refunding.getOrder_status_desc());

        RequestOrderList mine = new RequestOrderList();
        mine.cplc = "C2";
        mine.instance_id = SZT;
        mine.count = "100";
        ResponseOrderList orders = entity(RequestUri.URL_QUERY_RECHARGE_RECORD, mine).getDataObject(ResponseOrderList.class);
        assertEquals(1, orders.getOrders().size());
        assertEquals(trade.snbOrderNo, orders.getOrders().get(0).getBiz_serial_no());
    }

    private static String code(String result) {
        return JsonParser.parseString(result).getAsJsonObject().get("result_code").getAsString();
    }

    @Test
    public void tsmIssuesOnlyForAPaidOrderAndOnlyOnce() throws Exception {
        // this test's own phone, with its own CPLC
        String cplc = Screens.newCplc();
        Screens.card(folder.getRoot(), cplc);
        WalletServiceProvider provider = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider();

        String no = entity(RequestUri.URL_OUT_TRADE_NO, order(SZT, "1", 990, cplc)).getDataObject(ResponseGetTradeNO.class).snbOrderNo;
        String issue = "{\"instance_id\":\"" + SZT + "\",\"category\":\"loadinstall\",\"operation\":\"loadinstall\","
                + "\"token\":\"biz_serial_no=" + no + "&device_id=" + cplc + "\",\"extra_info\":\"mobnum=13912345678\"}";
        assertEquals("9999", code(provider.issueCard(issue)));

        PayTask.answerPaidForTests(true);
        String paid = new PayTask(null).pay(entity(RequestUri.URL_OUT_TRADE_NO, order(SZT, "1", 990, cplc))
                .getDataObject(ResponseGetTradeNO.class).signedData, true);
        assertTrue(paid.startsWith("resultStatus={9000}"));
        List<ResponseOrder> orders = ordersOf(cplc);
        String paidNo = orders.get(0).getBiz_serial_no();
        assertEquals("1001", orders.get(0).getOrder_status());
        String paidIssue = issue.replace(no, paidNo);
        assertEquals("0", code(provider.issueCard(paidIssue)));
        assertEquals("0000", status(paidNo).getOrder_status());
        assertEquals("1134", code(provider.issueCard(paidIssue)));
        Screens.sampleCard();
    }

    private static List<ResponseOrder> ordersOf(String cplc) throws InterruptedException {
        RequestOrderList mine = new RequestOrderList();
        mine.cplc = cplc;
        mine.instance_id = SZT;
        return entity(RequestUri.URL_QUERY_RECHARGE_RECORD, mine).getDataObject(ResponseOrderList.class).getOrders();
    }
}
