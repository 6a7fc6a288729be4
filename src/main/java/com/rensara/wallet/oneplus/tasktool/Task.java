/*
 * Apart from result, everything is final and fixed at construction; result starts null.
 * TaskManager's main-thread handler passes getResult() to the callback, so setResult must run
 * before the task reaches that handler.
 */
package com.rensara.wallet.oneplus.tasktool;

/**
 * Work for TaskManager: its id, its params, and the handler that processes them and takes the
 * result.
 */
public class Task<P, R> {
    private final int taskId;
    private final P params;
    private final TaskHandler<P, R> callback;
    private TaskResult<R> result;

    public Task(int taskId, P params, TaskHandler<P, R> callback) {
        this.taskId = taskId;
        this.params = params;
        this.callback = callback;
    }

    public int getTaskId() {
        return taskId;
    }

    public P getParams() {
        return params;
    }

    public TaskHandler<P, R> getCallback() {
        return callback;
    }

    public TaskResult<R> getResult() {
        return result;
    }

    public void setResult(TaskResult<R> result) {
        this.result = result;
    }
}
