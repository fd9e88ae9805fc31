/*
 * Wraps a KMLocationManager as a function value; each AbnormalCode passed to invoke goes straight
 * to onGetAbnormal.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode

class AbnormalCodeListener (private val receiver : KMLocationManager):
    Function1<AbnormalCode, Unit> {
    override fun invoke(abnormal: AbnormalCode) {
        receiver.onGetAbnormal(abnormal)
    }
}
