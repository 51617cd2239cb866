/*
 * Runs a fetch on a single daemon worker thread and blocks the caller for at most one second while
 * it runs; the worker hands the fetched data to the game's handle method.
 */
package app.task;

import app.core.Game;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Loads data asynchronously with a fixed timeout.
 */
public final class TimedLoader {
    /**
     * The worker is a daemon thread, so it never keeps the JVM running at exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread worker = new Thread(task);
        worker.setDaemon(true);
        return worker;
    });
    private Future<?> pending;
    
    public void load(final String path) {
        // An earlier task that has not finished is cancelled with interruption before the new one
        // is queued.
        if (pending != null && !pending.isDone()) {
            pending.cancel(true);
        }
        // This Thread serves only as a Runnable and runs on the executor's worker; it is never
        // started itself.
        Thread fetchTask = new Thread() {
            public void run() {
                Loader loader = Loader.fetch(path);
                Game.getInstance().handle(loader.getData());
            }
        };
        pending = executor.submit(fetchTask);
        try {
            // On every failure, including the one-second timeout, the stack trace is printed and
            // the task cancelled; the interrupt case also restores the thread's interrupt flag.
            pending.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            pending.cancel(true);
        } catch (ExecutionException e) {
            e.printStackTrace();
            pending.cancel(true);
        } catch (TimeoutException e) {
            e.printStackTrace();
            pending.cancel(true);
        }
    }
}
