/*
 * Defines the contract that WalletServiceProvider.run drives: isNeedNetWork is called first for
 * the connectivity check, then executeTask, which returns success JSON or throws a coded
 * SnowballException.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.elterix.common.exception.SnowballException;

/**
 * One job of the wallet service provider: it returns the result JSON, or throws with the code.
 */
public interface IWalletServiceTask {
    String executeTask(TaskParam taskParam) throws SnowballException;

    boolean isNeedNetWork(Context context) throws SnowballException;
}
