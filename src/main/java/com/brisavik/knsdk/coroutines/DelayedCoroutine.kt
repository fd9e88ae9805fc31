/*
 * A suspend block on a coroutine scope that only waits five milliseconds.
 */
package com.brisavik.knsdk.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

val DelayedCoroutine: suspend CoroutineScope.() -> Unit = {
    delay(5)
}
