/*
 * Lets a KMLocationManager serve as a KMStatus listener by passing each status to handleKmStatus.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMStatus

internal class KMStatusCallback2(private val receiver: KMLocationManager) : (KMStatus) -> Unit {
    override operator fun invoke(status: KMStatus) {
        receiver.handleKmStatus(status)
    }
}
