/*
 * Checks TaskManager's threading: the handler's process runs off the main thread, and its result
 * reaches callback on the main looper thread. The callback is queued on the main looper, so the
 * test sleeps briefly and idles the looper by hand until the result arrives or five seconds pass.
 */
package com.rensara.wallet.oneplus.tasktool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void processRunsInTheBackgroundAndItsResultReachesTheCallbackOnTheMainThread() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Thread> caller = new AtomicReference<>();
        final AtomicReference<TaskResult<String>> delivered = new AtomicReference<>();
        // The string "cards" is the value process receives, as the "cards refreshed" result shows.
        TaskManager.getInstance().dispatchTask(new Task<String, String>(7, "cards", new TaskHandler<String, String>() {
            @Override
            public TaskResult<String> process(String params) {
                worker.set(Thread.currentThread());
                TaskResult<String> result = new TaskResult<>();
                result.setBeanObj(params + " refreshed");
                return result;
            }

            @Override
            public void callback(TaskResult<String> result) {
                caller.set(Thread.currentThread());
                delivered.set(result);
            }
        }));
        long end = System.currentTimeMillis() + 5000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Work posted to the main looper runs here only when the looper is idled, so the
            // callback would never run without this call.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("cards refreshed", delivered.get().getBeanObj());
        assertSame(Looper.getMainLooper().getThread(), caller.get());
        assertNotSame(caller.get(), worker.get());
    }
}
