/*
 * Holding lock, calls updateRoutes with flag true on the pool's bodyObj and response, so calls
 * under that lock never interleave.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlinx.coroutines.sync.withLock

internal class MarkedColorUpdateTask(private val renderer: AbstractMapRenderer, private val info: WorkPool<Any?, Any?>) {

    suspend operator fun invoke() {
        lock.withLock {
            updateRoutes(renderer, true, info.bodyObj, info.response)
        }
    }
}
