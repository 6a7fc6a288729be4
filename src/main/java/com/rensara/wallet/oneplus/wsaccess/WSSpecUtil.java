/*
 * Checks and repairs the secure element's CPLC through the wallet service provider, keeping the
 * CPLC and the NFC die id in InitParams storage. fixCplc and checkCplc each start an AsyncTask:
 * its background step calls the provider synchronously, and its onPostExecute reports to the
 * single OnListener on the main thread. checkCplc uses the stored CPLC and fetches one with
 * retrieveCplc only when none is stored, then runs checkDieId, which may read and store the die
 * id. fixCplc sends the stored die id with its repair request and then forces a CPLC refresh.
 * setOnListener must be called before either method, because both result paths call the listener
 * without a null check.
 */
package com.rensara.wallet.oneplus.wsaccess;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.oem.os.OnePlusNfcManager;
import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.business.InitCardInfo;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.model.CplcBean;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.JsonUtil;
import com.elterix.common.util.ValueUtil;
import com.elterix.business.common.SnowballService;

/**
 * 特殊 CPLC 处理
 */
public class WSSpecUtil {

    /**
     * Both tasks share this listener. A later setOnListener replaces it, so a task that is still
     * running reports to the newest listener.
     */
    private OnListener onlistener;

    private static final String TAG = "WSSpecUtil";

    /**
     * When this is false, getDieId returns null at once, and checkDieId reports -2 for any CPLC
     * that needs a die id.
     */
    private boolean OP_SWITCH = true;

    public static WSSpecUtil instance;

    /**
     * Creates the instance lazily with double-checked locking on InitCardInfo.class. setOnListener
     * returns this, so calls can be chained after it.
     */
    public static WSSpecUtil getInstacne() {
        if (instance == null) {
            synchronized (InitCardInfo.class) {
                if (instance == null) {
                    instance = new WSSpecUtil();
                }
            }
        }
        return instance;
    }

    public interface OnListener {
        void onSucesss(String resultCode);

        void onFailed(String resultCode, String resultMsg);
    }

    public WSSpecUtil setOnListener(OnListener listener) {
        this.onlistener=listener;
        return this;
    }

    /**
     * The lock is held only while the task is created and queued, so this method returns before
     * the provider is called.
     */
    public synchronized void fixCplc() {
        LogUtil.log("start to fix cplc");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JsonObject input_param = new JsonObject();
                input_param.addProperty("instance_id", "00000000000000000000000000000003");
                input_param.addProperty("category", "fixcplc");

                // Reads the die id only from storage, where checkDieId puts it; this method never
                // reads it from the NFC service.
                String extra_info = "nfc_die_id=" + InitParams.getNfcId(WalletApplication.getInstance());
                input_param.addProperty("extra_info", extra_info);
                String result = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().appletManage(input_param.toString());
                // The forced CPLC refresh runs here, off the main thread. Its outcome is only
                // logged; the listener reports the fix result alone.
                BaseData baseData = retrieveCplc(true);
                if(!"0".equals(baseData.getResult_code())) {
                    LogUtil.loge(TAG,"fixcplc, retrieveCplc return error, " + baseData.getResult_code() + "," + baseData.getResult_msg());
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtil.log("the fixcplc result is " + result);

                // A null or empty reply, or one that does not parse into BaseData, reaches the
                // listener as -1, unknown error. Otherwise the provider's own code and message
                // pass through.
                if (!ValueUtil.isEmpty(result)) {
                    BaseData workResult = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
                    if (workResult != null) {
                        if ("0".equals(workResult.getResult_code())) {
                            onlistener.onSucesss(workResult.getResult_code());
                        } else {
                            onlistener.onFailed(workResult.getResult_code(), workResult.getResult_msg());
                        }
                    } else {
                        LogUtil.loge(TAG, "server response is not JSON");
                        onlistener.onFailed("-1", "unknown error");
                    }
                } else {
                    LogUtil.loge(TAG, "server response is null");
                    onlistener.onFailed("-1", "unknown error");
                }
            }
        }.execute();
    }

    /**
     * Asks the provider for the CPLC and stores it on success. The result starts as -1, unknown
     * error, and becomes success only when the reply code is 0, data is present, the data parses
     * to CplcBean and it holds a non-empty cplc. A non-zero reply code is passed through with its
     * message. For example, a reply with code 0 but null data is logged and returns -1.
     */
    private BaseData retrieveCplc(boolean fix_flag) {
        // 获取 cplc and 写全局变量
        LogUtil.log("start to refresh cplc");

        String result;
        // fix cplc 的时候要强制刷新 SDK cplc cache
        if(fix_flag) {
            result = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().service("getCplc", "refresh");
        } else {
            result = SnowballService.getInstance(WalletApplication.getInstance()).getWalletServiceProvider().service("getCplc", null);
        }

        LogUtil.log("the getCplc result is " + result);

        BaseData baseData = new BaseData();
        baseData.setResult_code("-1");
        baseData.setResult_msg("unknown error");
        if (!ValueUtil.isEmpty(result)) {
            BaseData workResult = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
            if (workResult != null) {
                if ("0".equals(workResult.getResult_code())) {
                    if (workResult.getData() != null) {
                        CplcBean cplcbean = JsonUtil.getInstance().deSerializeString(workResult.getData(), CplcBean.class);
                        if (cplcbean != null) {
                            String cplc = cplcbean.getCplc();
                            if (cplc == null || "".equals(cplc)) {
                                LogUtil.loge(TAG, "cplc is null");
                            } else {
                                //获取成功之后保存
                                LogUtil.log("the getCplc result is " + cplc);
                                InitParams.setCplc(WalletApplication.getInstance(), cplc);

                                baseData.setResult_code(workResult.getResult_code());
                                baseData.setResult_msg(workResult.getResult_msg());
                            }
                        } else {
                            LogUtil.loge(TAG, "data is not JSON");
                        }
                    } else {
                        LogUtil.loge(TAG, "data is null");
                    }
                } else{
                    baseData.setResult_code(workResult.getResult_code());
                    baseData.setResult_msg(workResult.getResult_msg());
                }
            } else {
                LogUtil.loge(TAG, "sdk response is not JSON");
            }
        } else {
            LogUtil.loge(TAG, "sdk response is null");
        }

        return baseData;
    }

    /**
     * Reads the NFC die id from the system service named oneplus_nfc_service. It returns null when
     * the switch is off, the service is absent, or the read fails or gives an empty value. It
     * returns an empty string when the value is not exactly 32 characters long, and the value
     * itself otherwise; checkDieId tells these cases apart.
     */
    private String getDieId() {
        String nfc_id = null;

        if (!OP_SWITCH) {
            // 切换开关
            LogUtil.log(String.format("not oneplus nfc service OP_SWITCH:%s", OP_SWITCH));
            return nfc_id;
        }

        OnePlusNfcManager nfcManager = (OnePlusNfcManager) WalletApplication.getInstance().getSystemService("oneplus_nfc_service");
        if (nfcManager == null) {
            LogUtil.loge(TAG, "oneplus nfc service is not running !!");
            return nfc_id;
        } else {
            try {
                nfc_id = nfcManager.getDieId();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ValueUtil.isEmpty(nfc_id)) {
                LogUtil.loge(TAG, "die Id return null !!");
                return null;
            } else if (nfc_id.length() != 32) {
                LogUtil.loge(TAG, "die Id length != 32B !!");
                return "";
            }
        }

        return nfc_id;
    }

    /**
     * Starts from success and reports -2 only when a die id is needed and cannot be had. The cplc
     * argument must not be null.
     */
    private BaseData checkDieId(String cplc) {
        // 获取 check nfc_id
        String nfc_id = null;

        BaseData result = new BaseData();
        result.setResult_code("0");
        result.setResult_msg("success");

        // record check nfc die id
        if (cplc.endsWith("4D5055")) {
            // Only CPLC values ending in 4D5055 need a die id, and a die id already in storage is
            // kept without reading the service again. For any other ending the result stays
            // success.
            nfc_id = InitParams.getNfcId(WalletApplication.getInstance());
            LogUtil.loge(TAG, "checkDieId:" + nfc_id);
            if (TextUtils.isEmpty(nfc_id)) {
                nfc_id = getDieId();
                if (nfc_id == null) {
                    result.setResult_code("-2");
                    result.setResult_msg("get NFC service or read NFC ID error");
                } else if ("".equals(nfc_id)) {
                    result.setResult_code("-2");
                    result.setResult_msg("NFC ID length is not 16B");
                } else {
                    InitParams.setNfcId(WalletApplication.getInstance(), nfc_id);
                }
            }
        }

        return result;
    }

    /** check CPLC */
    public synchronized void checkCplc() {
        LogUtil.log("start to check cplc");
        new AsyncTask<Void, Void, String>() {

            BaseData lastResult = new BaseData();

            @Override
            protected String doInBackground(Void... noParams) {


                // A stored CPLC goes straight to checkDieId. Without one, retrieveCplc fetches and
                // stores it; only a 0 result leads to checkDieId with the re-read value, and any
                // other result copies its code and message as the outcome.
                String cplc = InitParams.getCplc(WalletApplication.getInstance());
                if (!TextUtils.isEmpty(cplc)) {
                    lastResult = checkDieId(cplc);
                } else {
                    BaseData result = retrieveCplc(false);
                    // The CPLC is re-read from storage because retrieveCplc returns only a status;
                    // after a 0 result it has just stored a non-empty CPLC.
                    cplc = InitParams.getCplc(WalletApplication.getInstance());
                    if("0".equals(result.getResult_code())) {
                        lastResult = checkDieId(cplc);
                    } else {
                        lastResult.setResult_code(result.getResult_code());
                        lastResult.setResult_msg(result.getResult_msg());
                    }
                }

                // The outcome is serialized to JSON and parsed again in onPostExecute. That step
                // reports 0 for success, or the code and message otherwise, and -1, unknown error
                // when the string is empty or cannot be parsed.
                String function_result = JsonUtil.getInstance().serializeObject(lastResult);
                LogUtil.log("checkcplc-->" + function_result);

                return function_result;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtil.log("the checkcplc result is " + result);
                if (!ValueUtil.isEmpty(result)) {
                    BaseData workResult = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
                    if (workResult != null) {
                        if ("0".equals(workResult.getResult_code())) {
                            onlistener.onSucesss("0");
                        } else {
                            onlistener.onFailed(workResult.getResult_code(), workResult.getResult_msg());
                        }
                    } else {
                        LogUtil.loge(TAG, "checkcplc result is not JSON");
                        onlistener.onFailed("-1", "unknown error");
                    }
                } else {
                    LogUtil.loge(TAG, "checkcplc result is null");
                    onlistener.onFailed("-1", "unknown error");
                }
            }

        }
        .execute();
    }

}
