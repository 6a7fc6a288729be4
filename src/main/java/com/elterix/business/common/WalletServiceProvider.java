/*
 * Exposes the wallet operations as calls that take and return JSON strings. Each public method
 * picks an IWalletServiceTask and hands it to run. run handles one job at a time, checks the
 * network when the task asks for it, and turns any SnowballException or runtime failure into
 * failure JSON with a code. Callers therefore always get a string back. The tasks build their own
 * success JSON through BusinessCardQuery.success.
 */
package com.elterix.business.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elterix.business.user.task.IWalletServiceTask;
import com.elterix.business.user.task.TaskParam;
import com.elterix.business.user.task.WTaskCardListQuery;
import com.elterix.business.user.task.WTaskCardQuery;
import com.elterix.business.user.task.WTaskCardSwitch;
import com.elterix.business.user.task.WTaskConsumeParse;
import com.elterix.business.user.task.WTaskFullCardNo;
import com.elterix.business.user.task.WTaskGetCplc;
import com.elterix.business.user.task.WTaskTransQuery;
import com.elterix.business.user.task.WTaskTsm;
import com.elterix.common.bean.TaskResult;
import com.elterix.common.exception.SnowballException;
import com.elterix.common.util.JsonUtil;

/**
 * The wallet services. Each call runs one task and answers JSON {result_code, result_msg, data},
 * "0" for success, data itself JSON text.
 */
public class WalletServiceProvider {
    private final Context context;

    WalletServiceProvider(Context context) {
        this.context = context;
    }

    /** "getCplc" (param null for the cached CPLC, "refresh" to read it again) or "getFullCardNo" */
    public String service(String method, String param) {
        // Only these two names are routed; any other method gives the failure 410003 without
        // running a task.
        if ("getCplc".equals(method)) {
            return run(new WTaskGetCplc(), param);
        }
        if ("getFullCardNo".equals(method)) {
            return run(new WTaskFullCardNo(), param);
        }
        return failure(410003, "unknown service " + method);
    }

    public String getCplc() {
        return service("getCplc", null);
    }

    public String cardListQuery() {
        return run(new WTaskCardListQuery(), null);
    }

    public String cardQuery(String param) {
        return run(new WTaskCardQuery(), param);
    }

    public String transQuerySe(String instanceId) {
        return run(new WTaskTransQuery(), instanceId);
    }

    public String consumeParse(String param) {
        return run(new WTaskConsumeParse(), param);
    }

    public String cardSwitch(String instanceId) {
        return run(new WTaskCardSwitch(), instanceId);
    }

    /** {operation: loadinstall|createdmsd, instance_id[, extra_info]} or {category: fixcplc, ...} */
    public String appletManage(String param) {
        // A null operation leaves the input's own operation in place; the TSM methods below supply
        // a default, which an operation in the input overrides.
        return run(new WTaskTsm(null), param);
    }

    public String issueCard(String param) {
        return run(new WTaskTsm("loadinstall"), param);
    }

    public String cardTopup(String param) {
        return run(new WTaskTsm("topup"), param);
    }

    public String getPayOrder(String param) {
        return run(new WTaskTsm("getpayorder"), param);
    }

    /** one job at a time: they share the secure element */
    private synchronized String run(IWalletServiceTask task, String param) {
        try {
            // Only tasks that need the network are checked; a missing connection fails with 410001
            // before any card or TSM access.
            if (task.isNeedNetWork(context) && !isNetworkConnected()) {
                throw new SnowballException("network unavailable", 410001);
            }
            return task.executeTask(new TaskParam(context, param));
        } catch (SnowballException e) {
            return failure(e.getCode(), e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return failure(499999, String.valueOf(e.getMessage()));
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds the failure shape with no data field set; other classes in this package use it too.
     */
    static String failure(int code, String msg) {
        TaskResult<String> result = new TaskResult<>();
        result.setResult_code(String.valueOf(code));
        result.setResult_msg(msg);
        return JsonUtil.getInstance().serializeObject(result);
    }
}
