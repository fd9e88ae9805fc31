/*
 * Sends error messages from the upload subscriptions to the library's log stream through
 * LocationSDK.sendLog.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK

/**
 * Error lines of the upload subscriptions, sent to the library's log stream.
 */
internal object LocationLog {
    fun error(msg: String) = LocationSDK.sendLog(msg)
}
