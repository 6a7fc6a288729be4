/*
 * Runs a TSM operation end to end. It fills in the default operation and this card's CPLC, posts
 * the request to the TSM, and runs the returned APDU scripts on the secure element in order. It
 * then posts the outcome back under the TSM's session. A TSM refusal is returned unchanged as the
 * task's answer. The first failing script stops the rest, is reported with its code, and is
 * rethrown for WalletServiceProvider.run to turn into failure JSON.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.apdu.bean.Content;
import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.common.bean.TaskResult;
import com.elterix.common.exception.SnowballException;
import com.elterix.common.util.JsonUtil;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Work the TSM commands: the operation (its instance_id, token and extra_info, with this card's
 * CPLC) goes to the TSM, whose APDU script runs on the secure element, and how the card took it
 * goes back. The answer is the TSM's refusal or the card's code, "0" once the script ran.
 */
public class WTaskTsm implements IWalletServiceTask {
    /** the TSM; the system property "wallet.server" names another base URL */
    static final String TSM_URL = System.getProperty("wallet.server", "http://tsm.wallet.example") + "/tsm/";

    private final String operation;

    /** operation: loadinstall, createdmsd, topup, getpayorder; null takes the input's own */
    public WTaskTsm(String operation) {
        this.operation = operation;
    }

    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        Context context = taskParam.getContext();
        JsonObject request = JsonUtil.getInstance().deSerializeString(taskParam.getInputParam(), JsonObject.class);
        if (request == null || !request.has("instance_id")) {
            throw new SnowballException("instance_id is missing", 410002);
        }
        // An operation already present in the input wins over the constructor's default.
        if (operation != null && !request.has("operation")) {
            request.addProperty("operation", operation);
        }
        // The first call may read the card; later calls use WTaskGetCplc's cache.
        request.addProperty("cplc", WTaskGetCplc.cplc(context));
        TaskResult<String> answer = post("operation", request);
        if (!"0".equals(answer.getResult_code())) {
            // Returned as the task's result, carrying the TSM's own code and message.
            return JsonUtil.getInstance().serializeObject(answer);
        }
        JsonObject data = JsonUtil.getInstance().deSerializeString(answer.getData(), JsonObject.class);
        JsonObject report = new JsonObject();
        report.addProperty("session", data.get("session").getAsString());
        try {
            // scripts is a JSON array of Content jobs, each run through BusinessCardQuery.run in
            // order.
            for (Content job : JsonUtil.getInstance().deSerializeString(data.get("scripts").toString(), Content[].class)) {
                BusinessCardQuery.run(context, job);
            }
        } catch (SnowballException e) {
            report.addProperty("result_code", String.valueOf(e.getCode()));
            // The failure is reported to the TSM before rethrowing, so the TSM learns the card's
            // code even though the caller gets failure JSON.
            post("result", report);
            throw e;
        }
        report.addProperty("result_code", "0");
        post("result", report);
        return BusinessCardQuery.success(new JsonObject());
    }

    private TaskResult<String> post(String path, JsonObject request) throws SnowballException {
        HashMap<String, String> params = new HashMap<>();
        // The request JSON travels as a single form field, requestParam.
        params.put("requestParam", request.toString());
        String response = RequestManager.getInstance().syncPost(new RequestParams.Builder()
                .setUrl(TSM_URL + path).setParams(params).build());
        TaskResult<String> answer = JsonUtil.getInstance().deSerializeString(response, TaskResult.class);
        // An unparsable answer, or one without a result code, becomes 499999.
        if (answer == null || answer.getResult_code() == null) {
            throw new SnowballException("the TSM gave no answer", 499999);
        }
        return answer;
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        // True, so WalletServiceProvider.run fails with 410001 when offline, before the CPLC or
        // the TSM is touched.
        return true;
    }
}
