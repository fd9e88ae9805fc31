/*
 * Relays every raw Android Location it receives to the manager's onGetRawLocationSuccess handler.
 */
package com.brisavik.location.library.api.impl

import android.location.Location

internal class RawLocationCallback(private val receiver: KMLocationManager) : (Location) -> Unit {
    override operator fun invoke(location: Location) {
        receiver.onGetRawLocationSuccess(location)
    }
}
