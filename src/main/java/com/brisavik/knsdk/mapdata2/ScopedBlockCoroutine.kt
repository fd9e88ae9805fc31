/*
 * Runs the given suspending block directly, with this scope as its receiver.
 */
package com.brisavik.knsdk.mapdata2

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.runScopedBlock(block: suspend CoroutineScope.() -> Unit) {
    block()
}
