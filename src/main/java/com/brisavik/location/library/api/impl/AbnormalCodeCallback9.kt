/*
 * Adapts a KMLocationManager into a one-argument function, so each abnormal code reaches its
 * onGetAbnormal.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode

class AbnormalCodeCallback9 (private val receiver : KMLocationManager):
    Function1<AbnormalCode, Unit> {
    override fun invoke(abnormal: AbnormalCode) {
        receiver.onGetAbnormal(abnormal)
    }
}
