/*
 * Exposes card operations on the secure element to binder clients and turns the callback-based
 * WSOperateUtil and WSSpecUtil calls into blocking calls. Each helper registers a listener, starts
 * the operation, and waits on a one-shot CountDownLatch. The listener stores its outcome through
 * InitParams.setResult, and the waiting thread reads that back once the latch opens, so InitParams
 * acts as shared state between listener and caller. issueCard must first pass preIssueCard
 * (checkCplc, then fixCplc), then issues the card and, on success, switches to it. The public
 * operations are synchronized, so one device runs only one such sequence at a time.
 */
package com.elterix.access;

import android.os.RemoteException;
import android.text.TextUtils;

import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.model.BaseData;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.wsaccess.WSOperateUtil;
import com.rensara.wallet.oneplus.wsaccess.WSSpecUtil;
import com.rensara.wallet.oneplus.wsaccess.WSTask;
import com.rensara.wallet.oneplus.model.CplcBean;
import com.elterix.bean.CplcResult;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SeDevice extends ISeDevice.Stub{
    private static final String TAG = "SeDevice";
    private String name;
    /**
     * Command codes that subProcess dispatches on; each expects a fixed number of info strings.
     */
    static int ACCESS_GETCPLC = 0;
    static int ACCESS_CREATEDMSD = 1;
    static int ACCESS_ISSUECARD = 2;
    static int ACCESS_SWITCHCARD = 3;

    public SeDevice(String name) {
        this.name = name;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public String getName() throws RemoteException {
        return name;
    }

    /**
     * Returns either a 499999 JSON error when the CPLC check or fix fails, the issue-card result
     * when issuing fails, or the card-switch result when issuing succeeds.
     */
    @Override
    public synchronized String issueCard(Map Param) throws RemoteException {
        String result ="";
        String instance_id="";
        String token="";
        String extraInfo = "";

        // preIssueCard must yield exactly "0". A failure JSON stored by onFailed never equals it,
        // so the method stops here.
        result = preIssueCard();
        if (!WSTask.WS_RETURN_SUCCESS.equals(result)) {
            LogUtil.loge(TAG, "fixCplc return:"+result);
            result = "{\"result_code\":\"499999\", \"result_msg\":\"fixcplc failed\"}";
            return result;
        }

        // Keys and values are cast to String, so the map must hold only strings. Unknown keys are
        // ignored, and an absent instance_id stays "".
        for (Iterator it = Param.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key,value="";


            // Pieces are appended in the map's iteration order. For sp_id=A and biz_serial_no=B
            // this gives token "sp_id=A&biz_serial_no=B&" before trimming.
            key =(String)entry.getKey();
            value= (String)entry.getValue();

            if ("instance_id".equals(key)) {
                instance_id = value;
            }

            if ("sp_id".equals(key)) {
                token = token + "sp_id=" +value + "&";
            }

            if ("biz_serial_no".equals(key)) {
                token = token + "biz_serial_no=" +value+"&";
            }

            if ("imei".equals(key)) {
                extraInfo = extraInfo + "imei=" + value + "&";
            }

            if ("mobnum".equals(key)) {
                extraInfo = extraInfo + "mobnum=" + value + "&";
            }

            if ("city_code".equals(key)) {
                extraInfo = extraInfo + "city_code=" + value + "&";
            }


        }

        // Drops the trailing separator, for example turning "imei=1&mobnum=2&" into
        // "imei=1&mobnum=2". An empty string is left as it is.
        if (!"".equals(token) && token.endsWith("&"))
            token = token.substring(0, token.length()-1);

        if (!"".equals(extraInfo) && extraInfo.endsWith("&"))
            extraInfo = extraInfo.substring(0, extraInfo.length()-1);

        // The switch runs only when the issue reply parses and its result_code is "0". Otherwise
        // the raw issue reply is returned.
        result = subProcess(ACCESS_ISSUECARD, instance_id, token, extraInfo);
        BaseData baseData = JsonUtil.getInstance().deSerializeString(result, BaseData.class);
        if((baseData != null) && WSTask.WS_RETURN_SUCCESS.equals(baseData.getResult_code())) {
            result = subProcess(ACCESS_SWITCHCARD, instance_id);
        }
        return result;

    }

    /**
     * Starts one asynchronous operation and blocks until its listener fires. It returns the JSON
     * that the listener stored, or "" for an unknown command or an interrupted wait.
     */
    private String subProcess(int commandCode, String... info) {
        // A count of one means the first listener call, success or error, releases the waiting
        // thread.
        final CountDownLatch latch = new CountDownLatch(1);
        boolean bInvalidCmd = false;
        String result = "";
        WSOperateUtil.OnWSOperatorListener onWSOperatorListener = new WSOperateUtil.OnWSOperatorListener() {
            @Override
            public void onSuccess(int commandCode, String result, String data, String msg) {
                // Success wraps the code, message and data into a BaseData JSON, so callers can
                // parse every reply with the same shape.
                LogUtil.log("commandcode->" + commandCode + ",result->" + result+ ",data->" + data);
                BaseData baseData = new BaseData();
                baseData.setResult_code(result);
                baseData.setResult_msg(msg);
                baseData.setData(data);

                InitParams.setResult(WalletApplication.getInstance(), JsonUtil.getInstance().serializeObject(baseData));

                latch.countDown();
            }

            @Override
            public void onError(String result, String msg) {
                // The error path sets no data, so getCplc treats such a reply as a failure.
                LogUtil.log("commandcode->onError,result->"+ result + ",msg->" + msg);

                BaseData baseData = new BaseData();
                baseData.setResult_code(result);
                baseData.setResult_msg(msg);

                InitParams.setResult(WalletApplication.getInstance(), JsonUtil.getInstance().serializeObject(baseData));

                latch.countDown();
            }
        };


        // The info count is checked per command. A mismatched count, such as ISSUECARD with two
        // strings, falls into the invalid branch.
        if (commandCode == ACCESS_GETCPLC) {
            WSOperateUtil.getCplc(onWSOperatorListener);
        } else if (commandCode == ACCESS_CREATEDMSD && info.length == 1) {
            WSOperateUtil.appletCreateDmsd(info[0], onWSOperatorListener);
        } else if (commandCode == ACCESS_ISSUECARD && info.length == 3) {
            WSOperateUtil.issueCard(info[0], info[1], info[2], onWSOperatorListener);
        } else if (commandCode == ACCESS_SWITCHCARD && info.length == 1) {
            WSOperateUtil.cardSwitch(info[0], onWSOperatorListener);
        } else {
            // No operation was started, so no listener will count down. The wait below is skipped;
            // otherwise it would never end.
            bInvalidCmd = true;
            LogUtil.loge(TAG, "should not come here.");
        }

        if (!bInvalidCmd) {
            try {
                latch.await();

                // The result is read only after the latch opens, so it is the value the listener
                // just stored.
                result = InitParams.getResult(WalletApplication.getInstance());

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public synchronized String getCplc() throws RemoteException {
        String result="";

        // A non-empty cached CPLC is returned as a success reply without calling the service.
        String cplc = InitParams.getCplc(WalletApplication.getInstance());
        if (!TextUtils.isEmpty(cplc)) {
            LogUtil.log("get cplc from cache.");
            CplcResult cplcResult = new CplcResult();
            cplcResult.setResult_code(WSTask.WS_RETURN_SUCCESS);
            cplcResult.setResult_msg("success");
            CplcBean cplcData = new CplcBean();
            cplcData.setCplc(cplc);
            cplcResult.setData(cplcData);
            result = JsonUtil.getInstance().serializeObject(cplcResult);
            LogUtil.log("getCplc:"+result);
            return result;
        }

        // The "" only satisfies the varargs parameter, because the GETCPLC branch ignores info.
        String serverResult = subProcess(ACCESS_GETCPLC, "");

        if (serverResult != null) {
            BaseData baseData = JsonUtil.getInstance().deSerializeString(serverResult, BaseData.class);
            if (baseData!=null) {
                // The data string is parsed again as a CplcBean and re-wrapped with the server's
                // code and message. A reply without data, such as one from onError, falls through
                // to the 499999 failure.
                if (baseData.getData() != null) {
                    CplcBean cplcData = JsonUtil.getInstance().deSerializeString(baseData.getData(), CplcBean.class);
                    CplcResult cplcResult = new CplcResult();
                    cplcResult.setResult_msg(baseData.getResult_msg());
                    cplcResult.setResult_code(baseData.getResult_code());
                    cplcResult.setData(cplcData);
                    result = JsonUtil.getInstance().serializeObject(cplcResult);
                    LogUtil.log("getCplc:" + result);
                    return result;
                }
            }
        }

       result = "{\"result_code\":\"499999\", \"result_msg\":\"getCplc failed\"}";

        return result;
    }

    /**
     * Checks the CPLC and returns the checkCplc outcome unless it is "0". In that case it runs
     * fixCplc and returns the fix outcome instead.
     */
    private String preIssueCard() {
        String result = "";
        final CountDownLatch latch = new CountDownLatch(1);

        // The listener is set on the shared WSSpecUtil instance just before checkCplc is started,
        // so it receives this call's outcome.
        WSSpecUtil.getInstacne().setOnListener(new WSSpecUtil.OnListener() {
            @Override
            public void onSucesss(String msg) {
                // The success message is stored as is, so for issueCard to continue it must be
                // exactly "0".
                InitParams.setResult(WalletApplication.getInstance(), msg);

                latch.countDown();
            }

            @Override
            public void onFailed(String result, String msg) {
                BaseData baseData = new BaseData();
                baseData.setResult_code(result);
                baseData.setResult_msg(msg);
                InitParams.setResult(WalletApplication.getInstance(), JsonUtil.getInstance().serializeObject(baseData));
                latch.countDown();
            }
        }).checkCplc();

        try {
            latch.await();

            result = InitParams.getResult(WalletApplication.getInstance());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // "0" means the check passed. Anything else, including "" after an interrupted wait, is
        // returned as the failure.
        if(!"0".equals(result)) {
            LogUtil.loge(TAG, "checkCplc return:"+result);
            return result;
        }

        result = fixCplc();

        return result;
    }


    /**
     * Same latch handoff as preIssueCard, but it starts fixCplc and returns its stored outcome.
     */
    private String fixCplc() {
        String result = "";
        final CountDownLatch latch = new CountDownLatch(1);

        WSSpecUtil.getInstacne().setOnListener(new WSSpecUtil.OnListener() {
            @Override
            public void onSucesss(String msg) {
                InitParams.setResult(WalletApplication.getInstance(), msg);

                latch.countDown();
            }

            @Override
            public void onFailed(String result, String msg) {
                BaseData baseData = new BaseData();
                baseData.setResult_code(result);
                baseData.setResult_msg(msg);

                InitParams.setResult(WalletApplication.getInstance(), JsonUtil.getInstance().serializeObject(baseData));

                latch.countDown();
            }
        }).fixCplc();

        try {
            latch.await();

            result = InitParams.getResult(WalletApplication.getInstance());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
