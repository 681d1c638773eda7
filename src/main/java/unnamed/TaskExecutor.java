/*
 * Runs tasks after a delay on one shared background thread.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks later on one background thread.
 */
public class TaskExecutor {
    /**
     * Because there is one thread, tasks run one at a time, and a slow task holds back every later
     * one.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public static void postDelayed(Runnable task, long delayMillis) {
        SCHEDULER.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
