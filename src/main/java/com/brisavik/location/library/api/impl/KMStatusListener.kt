package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMStatus

/**
 * Same forwarding as KMStatusCallback9; the status reaches handleKmStatus unchanged.
 */
class KMStatusListener (private val receiver : KMLocationManager):
    Function1<KMStatus, Unit> {
    override fun invoke(status: KMStatus) {
        receiver.handleKmStatus(status)
    }
}
