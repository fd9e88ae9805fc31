/*
 * Suspends the calling coroutine for the given number of milliseconds.
 */
package com.brisavik.knsdk.mapview

import kotlinx.coroutines.delay

internal class DelayCoroutine(private val millis: Long) {
    suspend operator fun invoke() {
        delay(millis)
    }
}
