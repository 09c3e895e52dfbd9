/*
 * Runs Runnables on a scheduled thread pool of 50 threads, admits at most 50 into running at once,
 * and holds the rest in pending in arrival order. An HttpRequestTask with a positive refresh
 * interval is scheduled at a fixed rate and its ScheduledFuture is kept in repeating; other work
 * runs once. Each run is wrapped in QueueTaskWrapper, whose call to onTaskFinished removes the
 * task from running and dispatches the next pending one, so a repeating task holds a slot only
 * until its first run ends. shutdown clears both lists and stops the pool, and the next dispatch
 * builds a new pool. All methods that change the lists are synchronized on the queue.
 */
package com.calderio.net.base;

import com.calderio.tax.AppConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RequestQueue {


    /**
     * Created lazily by getInstance without locking; the public constructor can also make separate
     * queues.
     */
    private static RequestQueue instance;

    private ScheduledExecutorService executor;
    /**
     * Serves both as the thread count of each pool and as the limit on running.
     */
    private int poolSize = 50;
    private LinkedList running;
    private LinkedList pending;
    /**
     * Maps each repeating task to its ScheduledFuture, so its schedule can be cancelled when the
     * interval changes.
     */
    private HashMap repeating = new HashMap();


    public RequestQueue() {
        running = new LinkedList();
        pending = new LinkedList();
        executor = Executors.newScheduledThreadPool(poolSize);
    }

    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /**
     * The refresh interval is in seconds: 30 schedules the first run after 100 ms, then
     * every 30000 ms; zero or less runs once.
     */
    private synchronized void dispatchNext() {
        if (pending.isEmpty())
            return;
        // Takes the oldest pending work first.
        Runnable runnable = (Runnable) (pending.get(0));
        pending.remove(0);
        running.add(runnable);

        long delay = 0;
        if (runnable instanceof HttpRequestTask) {
            HttpRequestTask task = (HttpRequestTask) runnable;
            delay = task.getRefreshInterval();
        }
        // A pool shut down by shutdown() is replaced before anything is scheduled.
        if (executor.isShutdown())
            executor = Executors.newScheduledThreadPool(poolSize);
        if (delay > 0) {
            if (!executor.isShutdown())
                repeating.put(runnable, executor.scheduleAtFixedRate(new QueueTaskWrapper(this, runnable, this), 100, delay * 1000, TimeUnit.MILLISECONDS));
        } else if (!executor.isShutdown()) {
            executor.execute(new QueueTaskWrapper(this, runnable, this));
        }
    }


    public final synchronized void enqueue(Runnable work) {
        pending.add(work);
        // When 50 tasks are already running, the work waits in pending until a finishing task
        // dispatches it.
        if (running.size() < poolSize) {
            dispatchNext();
        }
    }

    /**
     * shutdownNow drops queued and scheduled runs and interrupts the ones in progress; the
     * repeating map keeps its entries.
     */
    public final synchronized void shutdown() {
        if (pending != null) pending.clear();
        if (running != null) running.clear();
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
    }

    /**
     * Called after every run, including each repetition. A repeating task moved to
     * AppConfig.refreshInterval has its old schedule cancelled; other tasks in the pool keep running.
     */
    public final synchronized void onTaskFinished(Runnable task) {
        HttpRequestTask hrt = null;
        long delay = 0;
        if (task instanceof HttpRequestTask) {
            hrt = (HttpRequestTask) task;
            delay = hrt.getRefreshInterval();
        }
        if (delay > 0) {
            // a repeating task gets the configured refresh interval
            if (delay != AppConfig.refreshInterval) {
                hrt.setRefreshInterval(AppConfig.refreshInterval);
                delay = hrt.getRefreshInterval();
                ScheduledFuture old = (ScheduledFuture) repeating.remove(hrt);
                if (old != null) {
                    old.cancel(false);
                }
                if (executor.isShutdown())
                    executor = Executors.newScheduledThreadPool(poolSize);
                repeating.put(hrt, executor.scheduleAtFixedRate(new QueueTaskWrapper(this, hrt, this), 100, delay * 1000, TimeUnit.MILLISECONDS));
            }
        }
        // On later repetitions the task is no longer in running, and removing it changes nothing.
        running.remove(task);
        // Wakes one thread waiting on this queue's monitor, if any.
        notify();
        // Fills the slot just freed.
        dispatchNext();

    }
}
