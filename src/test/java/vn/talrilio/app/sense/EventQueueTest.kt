/*
 * Checks that EventQueue, given a clock the test can step and a sender that always throws, keeps a
 * failing event through 29 flushes and drops it on the 30th, and that it drops a new event once
 * the clock moves past one day.
 */
package vn.talrilio.app.sense

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventQueueTest {
    @Test fun unsendableEventsAreDroppedAfterThirtyAttemptsOrADay(): Unit = runBlocking {
        var now = 0L
        val queue = EventQueue(File.createTempFile("sense_queue", ".json"), { now }) { error("server down") }
        val event = SenseEvent("sms", "message", null, "••••", emptyList(), 0L, null)
        queue.enqueue("c1", "m1", event)
        repeat(29) { assertEquals(1, queue.flush()) }
        assertEquals(0, queue.flush())

        queue.enqueue("c1", "m1", event)
        // One millisecond past 86 400 000 ms, which is one day.
        now = 86_400_001L
        assertEquals(0, queue.flush())
    }
}
