/*
 * Work contract for a task: process computes a result, callback receives it.
 */
package com.rensara.wallet.oneplus.tasktool;

public interface TaskHandler<P, R> {

    TaskResult<R> process(P params);

    void callback(TaskResult<R> result);
}
