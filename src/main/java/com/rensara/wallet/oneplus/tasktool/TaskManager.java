/*
 * dispatchTask wraps each task in a TaskThread on a pool of three threads, so a fourth task waits
 * until one of them is free. The TaskThread is given mainHandler, and a message whose obj is the
 * task makes handleMessage call the task's callback with its result on the main thread.
 */
package com.rensara.wallet.oneplus.tasktool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task's process off the main thread and hands its result to the task's callback on
 * the main thread.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            task.getCallback().callback(task.getResult());
        }
    };

    public static TaskManager getInstance() {
        return instance;
    }

    public <P, R> void dispatchTask(Task<P, R> task) {
        executor.execute(new TaskThread<>(mainHandler, task));
    }
}
