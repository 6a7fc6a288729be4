/*
 * Declares the secure-element access layer: run a job's commands, open or fetch a channel for a
 * job, close one or all channels, and release the service. Results come back wrapped in a
 * TaskResult.
 */
package com.elterix.apdu;

import android.content.Context;

import com.elterix.apdu.bean.Content;
import com.elterix.apdu.internal.INfcChannel;
import com.elterix.common.bean.TaskResult;

/**
 * Runs APDU jobs on the secure element.
 */
public interface IApdu {
    TaskResult<Content> executeApdu(Context context, Content param);

    TaskResult<INfcChannel> fetchChannel(Context context, Content content);

    void closeChannel(Content content);

    void release();

    void SetDevice(String name);

    void closeChannlAll();

    TaskResult<Content> executeApduKeep(Context context, Content param);
}
