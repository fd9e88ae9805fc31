/*
 * Passes each Play services Status object straight through to the manager's onGetStatus handler.
 */
package com.brisavik.location.library.api.impl

import com.google.android.gms.common.api.Status

internal class StatusCallback(private val receiver: KMLocationManager) : (Status) -> Unit {
    override operator fun invoke(status: Status) {
        receiver.onGetStatus(status)
    }
}
