/*
 * Runnable that calls the task handler's process with the task's params and stores the result on
 * the task. It then posts a Message to surfaceHandler with the task id as what and the task as
 * obj.
 */
package com.rensara.wallet.oneplus.tasktool;

import android.os.Handler;
import android.os.Message;

public class TaskThread<P, R> implements Runnable {

    protected Handler surfaceHandler;

    protected Task<P, R> task;


    public TaskThread(Handler surfaceHandler, Task<P, R> task) {
        super();
        this.surfaceHandler = surfaceHandler;
        this.task = task;
    }

    @Override
    public void run() {
        // With no task or no handler, nothing runs and no message is sent.
        if (task != null && task.getCallback() != null) {
            TaskResult<R> result = task.getCallback().process(task.getParams());
            task.setResult(result);
            notifyChange(task.getTaskId());
        }
    }

    public void notifyChange(int taskId) {
        Message message = surfaceHandler.obtainMessage();
        message.what = taskId;
        message.obj = task;
        message.sendToTarget();
    }
}
