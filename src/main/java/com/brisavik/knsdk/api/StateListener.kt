/*
 * As a fun interface, a Kotlin lambda can implement notifyState directly.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.mapcache.ClearGFlagCallback

fun interface StateListener {
    fun notifyState(isStarted: Boolean, callback: ClearGFlagCallback)
}
