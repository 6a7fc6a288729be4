/*
 * Runs a wallet card-switch task. It rejects empty input, hands the context and input to a new
 * BusinessCardSetDefault to switch the card, then returns the outcome as a JSON TaskResult and
 * logs the elapsed time. Network use depends only on whether a card-status cache string exists.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardSetDefault;
import com.elterix.business.util.CardStatuCacheUtils;
import com.elterix.common.bean.TaskResult;
import com.elterix.common.exception.SnowballException;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.elterix.common.util.JsonUtil;
import com.elterix.common.util.ValueUtil;

public class WTaskCardSwitch implements IWalletServiceTask {


    private String TAG = " cardSwitch ";
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        LogUtil.log(TAG, "executeTask  start");
        // Empty input fails with code 410002 before any timing or card work starts.
        if (ValueUtil.isEmpty(taskParam.getInputParam()))
            throw new SnowballException("inputParam参数为空", 410002);
        long start_time = System.currentTimeMillis();
        TaskResult<String> result = new TaskResult<String>();
        BusinessCardSetDefault businessCardSetDefault = new BusinessCardSetDefault(0);
        int switchResult = businessCardSetDefault.switchCard(taskParam.getContext(), taskParam.getInputParam());
        // The code is the switch result as text. Only zero also gets the "success" message, so
        // other codes carry no message.
        result.setResult_code("" + switchResult);
        if (switchResult == 0)
            result.setResult_msg("success");

        String json = JsonUtil.getInstance().serializeObject(result);
        // The time counts the switch and the JSON serialization, but not the input check.
        long cost_time = System.currentTimeMillis() - start_time;
        LogUtil.log(TAG, TAG + " executeTask  end  _call_api_response=  result =" + json + " costtime:" + cost_time + " ms ");
        return json;


    }

    /**
     * The network is needed only when no card status is cached.
     */
    @Override
    public boolean isNeedNetWork(Context context) throws SnowballException {
        return ValueUtil.isEmpty(CardStatuCacheUtils.getInstance().getCardCacheByString(context));
    }
}
