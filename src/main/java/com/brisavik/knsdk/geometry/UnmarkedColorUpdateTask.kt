/*
 * Holding lock, calls updateRoutes with flag false on the pool's bodyObj and response, so calls
 * under that lock never interleave.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlinx.coroutines.sync.withLock

internal class UnmarkedColorUpdateTask(private val renderer: AbstractMapRenderer, private val info: WorkPool<Any?, Any?>) {

    suspend operator fun invoke() {
        lock.withLock {
            updateRoutes(renderer, false, info.bodyObj, info.response)
        }
    }
}
