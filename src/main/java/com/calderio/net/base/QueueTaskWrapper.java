/*
 * Runs a queued task, then reports it to its RequestQueue so the queue frees its slot and starts
 * the next; if run throws, no report is made.
 */
package com.calderio.net.base;

final class QueueTaskWrapper implements Runnable {
    final RequestQueue owner;
    private Runnable requestTask;
    private RequestQueue queue;

    public QueueTaskWrapper(final RequestQueue owner, final Runnable task, final RequestQueue queue) {
        this.owner = owner;
        requestTask = task;
        this.queue = queue;

    }

    @Override
    public final void run() {
        requestTask.run();
        queue.onTaskFinished(requestTask);
    }
}
