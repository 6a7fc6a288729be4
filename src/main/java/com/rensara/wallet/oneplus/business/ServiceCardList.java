/*
 * Keeps a card list cached in preferences under "cache_card_list" in step with a remote server and
 * with the SE reached through WSTask. refreshCardListFromServer posts device details, builds
 * CardInfo entries by joining the server's card tree and card list on card_id, then merges them
 * into the cache, adding only AIDs it does not already hold. getWalletFromList and
 * updateCardFromSeNew read the cache, copy install and activation state, balance and card numbers
 * reported by the SE onto its entries, and write it back. The static lock serializes server
 * refreshes only; the SE paths do not take it.
 */
package com.rensara.wallet.oneplus.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.ALLCard;
import com.rensara.wallet.oneplus.model.ALLCardList;
import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.model.CardBaseGroupServer;
import com.rensara.wallet.oneplus.model.CardInfo;
import com.rensara.wallet.oneplus.model.CardInfoList;
import com.rensara.wallet.oneplus.model.CardNo;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.elterix.common.util.ValueUtil;
import com.rensara.wallet.oneplus.wsaccess.WSTask;
import com.elterix.common.util.JsonUtil;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceCardList {


    private String TAG = "card_list";

    /**
     * Static, so refreshes started from different ServiceCardList instances still run one at a
     * time.
     */
    private static Object lock = new Object();

    /**
     * Copies each cached card's install and activation status from the SE list, matched by SE
     * instance_id against the cached aid, and saves the cache again; with no cache it only logs.
     */
    public void getWalletFromList() {
        CardInfoList cardListFromCache = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class, WalletApplication.getInstance());
        List<CardInfo> list = null;
        if (cardListFromCache != null) {
            list = cardListFromCache.getList();

            ArrayList<ALLCard> card_list = searchAllCardsFromSE();
            // An empty SE list still passes this check, so the reset and save below run with no
            // statuses copied.
            if (card_list != null) {
                //更新SE中安装卡状态到缓存钱包列表中
                for (CardInfo cardnew : list) {
                    for (ALLCard card : card_list) {
                        if (card.getInstance_id().equals(cardnew.getAid())) {
                            cardnew.setInstall_status(ValueUtil.parseInt(card.getInstall_status()));
                            cardnew.setActivation_status(card.getActivation_status());
                            // Only the first SE entry with a matching instance_id is used for each
                            // cached card.
                            break;
                        }
                    }
                }

                // A card with install status 0 gets activation "0", whether that status came from
                // the SE or was already cached, so an uninstalled card is never saved as
                // activated.
                for (CardInfo cardnew : list) {
                    if (cardnew.getInstall_status() == 0) {
                        cardnew.setActivation_status("0");
                    }
                }
                PreferencesUtil.getInstance().keepEntity("cache_card_list", cardListFromCache, WalletApplication.getInstance());
            }

            LogUtil.log(TAG + "new change list is =" + JsonUtil.getInstance().serializeObject(list));

        } else {
            LogUtil.log(TAG + "cardListFromCache  is empty!");
        }


        if (list != null && list.size() > 0) {
            cardListFromCache.setList(list);
        }
    }

    /**
     * Returns an empty list, not null, when the SE response or its data field is empty; otherwise
     * the card_list parsed from the data field.
     */
    private ArrayList<ALLCard> searchAllCardsFromSE() {
        // 查询SE中所有卡列表
        ArrayList<ALLCard> cardList = new ArrayList<ALLCard>();
        String data = WSTask.getInstance().getCardList(true);
        BaseData baseData = null;
        if (!TextUtils.isEmpty(data)) {
            baseData = JsonUtil.getInstance().deSerializeString(data, BaseData.class);
        }

        if (baseData != null && !TextUtils.isEmpty(baseData.data)) {
            ALLCardList allcardlist = JsonUtil.getInstance().deSerializeString(baseData.data, ALLCardList.class);
            cardList = allcardlist.getCard_list();
        } else {
            LogUtil.log(TAG, "cardlistquery  fail: " + data);
        }
        return cardList;
    }


    /**
     * 从服务端获取服务端全部卡信息，并写入缓存
     */
    public void refreshCardListFromServer(Context context, boolean isForce) {


        // The request is sent only when Utils.isTimeOut reports true or the caller forces it;
        // otherwise nothing is fetched or written.
        if (Utils.isTimeOut(context) || isForce) {
            synchronized (lock) {
                ArrayList<CardInfo> list = new ArrayList<>();
                JsonObject json = new JsonObject();
                json.addProperty("packageFilter", context.getPackageName());
                json.addProperty("moblie_model", DeviceUtil.getInstance().getDeviceModel());
                json.addProperty("cplc", InitParams.getCplc(context));

                final String requestParam = json.toString();
                LogUtil.log("card_list url ", requestParam);
                // syncPost returns the response body directly, so the calling thread waits for the
                // request inside the lock.
                String response = RequestManager.getInstance().syncPost(new RequestParams.Builder()
                    .setUrl(RequestUri.CARD_LIST_URL)
                    .setParser(new StringParser())
                    .setParams(new HashMap<String, String>() {
                        {
                            put("requestParam", requestParam);
                        }
                    })
                    .setTag("ServiceCardList").build());

                LogUtil.log("card_list response:" + response);


                if (!ValueUtil.isEmpty(response)) {
                    CardBaseGroupServer rs = JsonUtil.getInstance().deSerializeString(response, CardBaseGroupServer.class);
                    // Only status "0" is treated as success; any other status or an unparsable
                    // response leaves the cache untouched without a log.
                    if (rs != null && rs.getStatus() != null && rs.getStatus().equals("0")) {
                        groupServerCardListData(list, rs);
                        //更新缓存至最新数据
                        setCardListCacheInfo(context, list);
                    }

                } else {
                    LogUtil.log("card_list get card_list from server error!");
                }
            }

        } else {
            LogUtil.log("card_list check timeout ,no need to fetchCardListFromServer!");
        }

    }

    /**
     * Merges freshly built server cards into the cached list: cached entries are kept as they are,
     * so their SE-derived state survives, and only server cards whose aid is not already cached
     * are appended. Example: cache holds A and B, server returns A and C, result is A (cached
     * copy), B, C.
     */
    private void setCardListCacheInfo(Context context, ArrayList<CardInfo> list) {
        CardInfoList cnl_source = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class, context);
        CardInfoList cnl = new CardInfoList();

        if (cnl_source != null) {
            //处理服务器(新安装_未安装卡)与本地数据整合
            List<CardInfo> card_list_source = cnl_source.getList();
            for (CardInfo n : list) {
                boolean unExisted = true;
                for (CardInfo s : card_list_source) {
                    // TextUtils.equals treats two null aids as equal, so a server card with no aid
                    // is dropped when the cache already holds one without an aid.
                    if (TextUtils.equals(s.getAid(), n.getAid())) {
                        unExisted = false;
                        break;
                    }
                }
                if (unExisted) {
                    card_list_source.add(n);
                }
            }

            cnl.setList(card_list_source);
        } else {
            cnl.setList(list);
        }


        // An empty server result saves nothing, so the cache, synTime and cache_full_check keep
        // their previous values.
        if (list.size() > 0) {
            PreferencesUtil.getInstance().keepEntity("cache_card_list", cnl, context);
            long cur = System.currentTimeMillis();
            PreferencesUtil.getInstance().keepField("synTime", String.valueOf(cur), context);
            PreferencesUtil.getInstance().keepField("cache_full_check", "true", context);
        }
    }

    /**
     * Builds one CardInfo per card_tree_list entry, filling detail fields from every card_list
     * entry with the same card_id; the loop has no break, so when several match, the last one's
     * values remain.
     */
    private void groupServerCardListData(ArrayList<CardInfo> list, CardBaseGroupServer rs) {
        for (int i = 0; i < rs.getCard_tree_list().size(); i++) {
            CardInfo newcard = new CardInfo();

            // 1、先填充card_id及对应card_name
            newcard.setCard_id(rs.getCard_tree_list().get(i).getCard_id());
            // A tree entry with no matching card_list entry keeps only its id and name, with a
            // null aid.
            newcard.setCard_name(rs.getCard_tree_list().get(i).getCard_name());

            // 2、然后根据卡的类型（card_id）填充其他字段
            for (int j = 0; j < rs.getCard_list().size(); j++) {
                // 根据card_id判断卡类型
                if (newcard.getCard_id().equals(rs.getCard_list().get(j).getCard_id())) {

                    newcard.setCard_type_name(rs.getCard_list().get(j).getCard_type_name());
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
            // Appends into the caller's list; nothing is cleared first.
            list.add(newcard);
        }
    }

    /**
     * Refreshes personalized cached cards from the SE; the cache is written back even when its
     * list is null or empty.
     */
    public void updateCardFromSeNew(Context context) {
        CardInfoList cnl = PreferencesUtil.getInstance().getEntity("cache_card_list", CardInfoList.class, context);
        if (cnl != null) {
            List<CardInfo> list = cnl.getList();
            if (list != null && list.size() > 0) {
                cnl.setList(updateCardListCacheFromSE(list));

            } else {
                LogUtil.log("card_list getList is null  ");
            }
            PreferencesUtil.getInstance().keepEntity("cache_card_list", cnl, context);
        } else {
            LogUtil.log("card_list from cache ,the data is null ");
        }
    }

    /**
     * Mutates the given cards in place; for each card with a non-empty aid and install status 2 it
     * makes a card query and, if supported, a full card number query, each a separate SE call.
     */
    private List<CardInfo> updateCardListCacheFromSE(List<CardInfo> list) {
        for (CardInfo cardInfo : list) {
            if (ValueUtil.isEmpty(cardInfo.getAid())) {
                LogUtil.log("card_list instance_id is null,no need to check   ");

            } else {
                //安装状态 2 : 个人化
                if (cardInfo.getInstall_status() == 2) {
                    // 查询卡信息
                    String data = WSTask.getInstance().queryCardInfoFromSE(cardInfo.getAid(), true);
                    BaseData baseData = null;
                    if (!TextUtils.isEmpty(data)) {
                        baseData = JsonUtil.getInstance().deSerializeString(data, BaseData.class);
                    }


                    // result_code "0" marks success; any other result skips the update for this
                    // card but still tries the full card number below.
                    if (baseData != null && baseData.result_code.equals("0")) {
                        CardInfo cn = JsonUtil.getInstance().deSerializeString(baseData.data, CardInfo.class);
                        if (cn != null) {
                            LogUtil.log("card_list", " before updating :" + JsonUtil.getInstance().serializeObject(cardInfo));
                            cardInfo.setBalance(cn.getBalance());
                            cardInfo.setActivation_status(cn.getActivation_status());
                            cardInfo.setCard_number(cn.getCard_number());
                            // instance_id is overwritten from the SE answer while aid stays as
                            // cached, so later lookups by aid are unaffected.
                            cardInfo.setInstance_id(cn.getInstance_id());
                            // Install status may change here, for example away from 2, but
                            // activation status is not reset as in getWalletFromList.
                            cardInfo.setInstall_status(cn.getInstall_status());
                            LogUtil.log("card_list", " after updating :" + JsonUtil.getInstance().serializeObject(cardInfo));
                        }
                    } else {
                        LogUtil.log("card_list cardQuery failure");
                    }
                    //获取完整卡号
                    Boolean isSupport = WSTask.getInstance().isSupportFullCardNo(cardInfo.getAid());
                    // isSupport is a Boolean and is unboxed in this test.
                    if (isSupport) {
                        data = WSTask.getInstance().getFullCardNo(cardInfo.getAid(), true);
                        // Cleared so the card-info result above cannot be mistaken for the card
                        // number result if this call returns empty.
                        baseData = null;
                        if (!TextUtils.isEmpty(data)) {
                            baseData = JsonUtil.getInstance().deSerializeString(data, BaseData.class);
                        }

                        if (baseData != null && baseData.result_code.equals("0")) {
                            CardNo cardNo = JsonUtil.getInstance().deSerializeString(baseData.data, CardNo.class);
                            if (cardNo != null) {
                                LogUtil.log("card_list", " before updating the full card number of " + cardInfo.getAid());
                                cardInfo.setFull_card_number(cardNo.getCard_no());
                                LogUtil.log("card_list", " after updating the full card number of " + cardInfo.getAid());
                            } else {
                                LogUtil.loge(TAG, "card_list getFullCardNo failure, return data is invalid");
                            }
                        } else {
                            LogUtil.loge(TAG, "card_list getFullCardNo failure");
                        }
                    }
                } else {
                    LogUtil.log("card_list this card [" + cardInfo.getAid() + "] is not perso in se no need to search for se  ");
                }
            }


        }
        // The same list object that was passed in, now updated.
        return list;
    }

}
