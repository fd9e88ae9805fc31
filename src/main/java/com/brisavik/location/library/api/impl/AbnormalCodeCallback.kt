/*
 * Adapts a KMLocationManager to a function over AbnormalCode, forwarding each code to its
 * onGetAbnormal handler.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode

internal class AbnormalCodeCallback(private val receiver: KMLocationManager) : (AbnormalCode) -> Unit {
    override operator fun invoke(code: AbnormalCode) {
        receiver.onGetAbnormal(code)
    }
}
