/*
 * Two tasks are queued under the same label, and a thread-safe list records the order in which
 * they run. The test checks that the second task runs only after cancel frees the label.
 */
package com.brisavik.knsdk.queue

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Route requests go through this pool: one request a label at a time, until its result releases the label. */
class QueuePoolTest {
    @Test
    fun secondRequestUnderALabelWaitsForTheFirstToBeReleased() {
        val pool = QueuePool()
        val ran = CopyOnWriteArrayList<String>()
        val second = CountDownLatch(1)
        pool.submit({ ran.add("first") }, "route_0_0")
        pool.submit({ ran.add("second"); second.countDown() }, "route_0_0")
        // The pause gives the pool time to run the second task if it were free to. By then only
        // "first" may be recorded.
        Thread.sleep(200)
        assertEquals(listOf("first"), ran.toList())
        pool.cancel("route_0_0")
        // Waits up to 5 s for the second task, which counts the latch down when it runs.
        second.await(5, TimeUnit.SECONDS)
        assertEquals(listOf("first", "second"), ran.toList())
    }
}
