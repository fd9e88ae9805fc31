/*
 * A bounded blocking deque that sends queue-style inserts to the head, so taking from the head
 * yields the newest element first.
 */
package com.brisavik.knsdk.download2

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

class FrontInsertBlockingDeque<E>(capacity: Int) : LinkedBlockingDeque<E>(capacity) {
    /**
     * On a full deque this returns false rather than throwing.
     */
    override fun add(e: E): Boolean = offerFirst(e)
    override fun offer(e: E): Boolean = offerFirst(e)
    override fun put(e: E) = putFirst(e)
    override fun offer(e: E, timeout: Long, unit: TimeUnit): Boolean = offerFirst(e, timeout, unit)
}
