/*
 * Holds one static single-thread executor shared by all callers, so tasks run in the order they
 * are submitted and never at the same time. The executor is created lazily and created again after
 * cancelAll has shut it down. All methods synchronize on the class, so a shutdown and a new
 * submission cannot interleave.
 */
package mark.via.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a single background thread.
 */
public final class TaskRunner {
    private static ExecutorService executor;

    /** Creates the executor when there is none or it was shut down. */
    public static synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** The executor, created when needed. */
    public static synchronized ExecutorService getInstance() {
        init();
        return executor;
    }

    public static synchronized void execute(Runnable task) {
        // getInstance replaces a shut-down executor first, so a task submitted after cancelAll
        // runs on a fresh thread.
        getInstance().execute(task);
    }

    /** Drops queued tasks and interrupts the running one; the next execute starts a new executor. */
    public static synchronized void cancelAll() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
