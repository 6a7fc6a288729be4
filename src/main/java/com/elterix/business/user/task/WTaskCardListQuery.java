/*
 * Lists the cards from the contactless registry, stores the list in the card-status cache, and
 * returns it as card_list.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.business.inner.BusinessCardQuery;
import com.elterix.business.util.CardStatuCacheUtils;
import com.elterix.common.exception.SnowballException;
import com.google.gson.JsonObject;

/**
 * The cards on the secure element with their install and activation status, from the
 * contactless registry; kept as the card-status cache.
 */
public class WTaskCardListQuery implements IWalletServiceTask {
    @Override
    public String executeTask(TaskParam taskParam) throws SnowballException {
        JsonObject data = new JsonObject();
        data.add("card_list", BusinessCardQuery.registry(taskParam.getContext()));
        // The cache is written only after the registry read has succeeded, so a failed read leaves
        // the previous cache untouched.
        CardStatuCacheUtils.getInstance().setCardCache(taskParam.getContext(), data.toString());
        return BusinessCardQuery.success(data);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return false;
    }
}
