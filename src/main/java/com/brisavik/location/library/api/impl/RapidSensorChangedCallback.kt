/*
 * Forwards each KMRapidChangedEvent to the manager's onGetRapidSensorChanged, so the manager can
 * be used wherever an event function is expected.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMRapidChangedEvent

internal class RapidSensorChangedCallback(private val receiver: KMLocationManager) : (KMRapidChangedEvent) -> Unit {
    override operator fun invoke(event: KMRapidChangedEvent) {
        receiver.onGetRapidSensorChanged(event)
    }
}
