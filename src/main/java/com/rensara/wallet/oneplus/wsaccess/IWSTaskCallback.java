package com.rensara.wallet.oneplus.wsaccess;

import com.rensara.wallet.oneplus.model.BaseData;

/**
 * IWSTaskCallback
 * WalletService任务结果异步回调
 *
 */
public interface IWSTaskCallback {
    /**
     * 与WalletService交互结果异步回调函数
     *
     * @param task_code 执行任务代码，值在WSHandler中定义
     * @param result 结果类{@link BaseData}:结果成功标识result_code="0",result_code错误码，result_msg错误信息；结果为空时可能为null
     */
    void onResult(int task_code, BaseData result);
}
