/*
 * Drains the shared SenseHub queue and decides whether to retry from the returned count.
 */
package vn.talrilio.app.sense

/** Flushes the event queue and schedules a retry when the flush reports a positive count. */
public suspend fun flushQueue() {
    // Zero or negative counts schedule nothing.
    if (SenseHub.queue.flush() > 0) SenseHub.scheduleRetry()
}

public fun hasQueued(pending: Int): Boolean = pending > 0
