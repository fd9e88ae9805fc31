/*
 * Holds mutable state for a camera animation: control flags, frame counters, lists of MapCamera
 * frames and atomic fields for values read or written across threads. Only start() acts on the
 * state itself, and it sets running alone. Paused, finished and every other field are left for
 * callers to manage.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.state.MapCamera
import kotlinx.coroutines.Job
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

open class CameraAnimationState {

    /* --------------------------
     * step / control
     * -------------------------- */
    var job: Job? = null
    var running: Boolean = false
    var paused: Boolean = false
    var finished: Boolean = false
    /**
     * Atomic, unlike the plain flags above, so a value set on one thread becomes visible on
     * another without extra locking.
     */
    val stopRequested = AtomicBoolean(false)

    var frameIndex: Int = 0
    var stepCount: Int = 0

    /* --------------------------
     * frames
     * -------------------------- */
    val pendingFrames = LinkedList<MapCamera>()
    val completedFrames = LinkedList<MapCamera>()

    val started = AtomicBoolean(false)
    val retryCount = AtomicInteger(0)
    val frameQueue = LinkedList<MapCamera>()

    private val camera = MapCamera()
    private val listeners = HashMap<Any, Any>()

    /* --------------------------
     * concurrency / throttle
     * -------------------------- */
    val busy = AtomicBoolean(false)
    val startTime = AtomicLong(0L)

    private val delta: FloatPoint = FloatPoint(0f, 0f)

    /* --------------------------
     * helpers
     * -------------------------- */
    fun start() {
        running = true
    }
}
