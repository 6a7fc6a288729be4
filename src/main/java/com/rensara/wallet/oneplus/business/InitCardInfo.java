/*
 * Runs two background fetches that report to one OnListener. initCplc reads the CPLC from the
 * wallet service provider, unwraps BaseData.data into a CplcBean and stores it with
 * InitParams.setCplc. getCardInfo posts the package name, device model and stored CPLC to the card
 * list URL, merges card_tree_list with card_list and caches the result under "cache_card_list".
 * setOnListener must be called before either task finishes. The card request reads the stored
 * CPLC, which is an empty string until initCplc has succeeded.
 */
package com.rensara.wallet.oneplus.business;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.model.CardBaseGroupServer;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.CplcBean;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.elterix.common.util.ValueUtil;
import com.elterix.business.common.SnowballService;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.ArrayList;
import java.util.HashMap;

public class InitCardInfo {

    /**
     * Holds the instance built by the latest getInstacne call; each call replaces it.
     */
    public static InitCardInfo instance;
    private Context context;
    /**
     * Static, so refreshCardListFromServer is serialized across all instances, not just within
     * one.
     */
    private static Object lock = new Object();
    /**
     * Shared by both tasks and called from onPostExecute, on the main thread.
     */
    private OnListener onlistener;

    public InitCardInfo(Context context) {
        this.context = context;
    }

    /**
     * Not a cached singleton: every call builds a new instance, and the lock only guards the
     * assignment.
     */
    public static InitCardInfo getInstacne(Context context) {
        synchronized (InitCardInfo.class) {
            instance = new InitCardInfo(context);
        }
        return instance;
    }

    public void initCplc() {
        LogUtil.log("start to get cplc");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {


                String cplc_result = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().getCplc();
                LogUtil.log("cplc-->"+cplc_result);
                return cplc_result;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtil.log("the getCplc result is " + result);
                // All three failure paths report -1: an empty result, a missing BaseData or data
                // field, or data that does not parse as CplcBean.
                if (!ValueUtil.isEmpty(result)) {
                    CplcBean cplcbean;
                    BaseData data = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
                    if (data == null || data.getData() == null) {
                        onlistener.onFailed(-1);
                    } else {
                        cplcbean = JsonUtil.getInstance().deSerializeString(data.getData(), CplcBean.class);
                        if (cplcbean != null) {
                            String cplc = cplcbean.getCplc();
                            LogUtil.log("the getCplc result is " + cplc);
                            // The value is stored before the listener fires, so a card list
                            // request started from onSucesss already sends the new CPLC.
                            InitParams.setCplc(context, cplc);
                            onlistener.onSucesss(cplc);
                        } else {
                            onlistener.onFailed(-1);
                        }
                    }
                } else {
                    onlistener.onFailed(-1);
                }
            }
        }.execute();
    }

    /**
     * Returns this for chaining, e.g. getInstacne(ctx).setOnListener(l).initCplc().
     */
    public InitCardInfo setOnListener(OnListener listener) {
        this.onlistener = listener;
        return this;
    }

    /**
     * onSucesss gets the CPLC from initCplc or "0" from getCardInfo; onFailed always gets -1 in
     * this class.
     */
    public interface OnListener {
        public void onSucesss(String result);

        public void onFailed(int reason);
    }


    public void getCardInfo() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean updataRes = refreshCardListFromServer(context);
                return updataRes;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    onlistener.onSucesss("0");
                    LogUtil.log("get cardinfo sucess");
                } else {
                    LogUtil.log("get cardinfo failed ");
                    onlistener.onFailed(-1);
                }
            }
        }.execute();
    }

    /**
     * Blocks on syncPost, which is why getCardInfo calls it from doInBackground. Returns true only
     * when the reply is non-empty, parses, has status "0" and yields at least one card.
     */
    public boolean refreshCardListFromServer(Context context) {
        synchronized (lock) {
            boolean flag = false;
            ArrayList<CardInfo> list = new ArrayList<CardInfo>();
            JsonObject json = new JsonObject();
            // The three fields are sent as one JSON string in the single form field requestParam.
            json.addProperty("packageFilter", context.getPackageName());
            json.addProperty("moblie_model", DeviceUtil.getInstance().getDeviceModel());
            // Empty string if initCplc has not yet stored a CPLC.
            json.addProperty("cplc", InitParams.getCplc(context));
            final String requestParam = json.toString();
            LogUtil.log("card_list url ", requestParam);
            String response = RequestManager.getInstance().syncPost(
                    new RequestParams.Builder().setUrl(RequestUri.CARD_LIST_URL).setParser(new StringParser())
                            .setParams(new HashMap<String, String>() {
                                {
                                    put("requestParam", requestParam);
                                }
                            }).setTag("ServiceCardList").build());
            LogUtil.log("card_list response:" + response);
            if (!ValueUtil.isEmpty(response)) {
                CardBaseGroupServer rs = JsonUtil.getInstance().deSerializeString(response, CardBaseGroupServer.class);
                if (rs != null && rs.getStatus() != null && rs.getStatus().equals("0")) {
                    flag = groupServerCardListData(list, rs, context);
                }
            } else {
                LogUtil.log("card_list get card_list from server error!");
            }
            return flag;
        }
    }

    /**
     * Builds one CardInfo per tree entry and copies detail fields from each card_list entry with
     * the same card_id. If ids repeat, the last match wins, and a tree entry with no match keeps
     * only its id and name. Example: tree [A, B] and list [A] give two cards, with B holding id
     * and name only.
     */
    private boolean groupServerCardListData(ArrayList<CardInfo> list, CardBaseGroupServer rs, Context context) {
        boolean flag = false;
        for (int i = 0; i < rs.getCard_tree_list().size(); i++) {
            CardInfo newcard = new CardInfo();
            newcard.setCard_id(rs.getCard_tree_list().get(i).getCard_id());
            newcard.setCard_name(rs.getCard_tree_list().get(i).getCard_name());
            for (int j = 0; j < rs.getCard_list().size(); j++) {
                if (newcard.getCard_id().equals(rs.getCard_list().get(j).getCard_id())) {
                    newcard.setCard_type_name(rs.getCard_list().get(j).getCard_type_name());
                    // The server's instance_id is stored as the card's aid.
                    newcard.setAid(rs.getCard_list().get(j).getInstance_id());
                    newcard.setData_extra(rs.getCard_list().get(j).getData_extra());
                    newcard.setInstruction(rs.getCard_list().get(j).getInstruction());
                    newcard.setUse_range(rs.getCard_list().get(j).getUse_range());
                    newcard.setCard_type(rs.getCard_list().get(j).getCard_type());
                    newcard.setCard_type_column(rs.getCard_list().get(j).getCard_type_column());
                    newcard.setTsm_attribute(rs.getCard_list().get(j).getTsm_attribute());
                    newcard.setCard_switch(rs.getCard_list().get(j).getCard_switch());
                }
            }
            // 不以cardList为依据
            list.add(newcard);
        }
        // An empty tree list returns false and leaves the previous cached list in place.
        if (list != null && list.size() > 0) {
            CardInfoList cardInfoList = new CardInfoList();
            cardInfoList.setList(list);
            PreferencesUtil.getInstance().keepEntity("cache_card_list", cardInfoList, context);
            flag = true;
        }
        return flag;

    }
}
