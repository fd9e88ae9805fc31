/*
 * Turns a KMLocationManager into a KMStatus function; each invoked status goes to handleKmStatus.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMStatus

class KMStatusCallback9 (private val receiver : KMLocationManager):
    Function1<KMStatus, Unit> {
    override fun invoke(status: KMStatus) {
        receiver.handleKmStatus(status)
    }
}
