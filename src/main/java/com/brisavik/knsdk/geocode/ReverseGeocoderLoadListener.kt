/*
 * Forwards the reverse geocoder's load error, or null, unchanged to the wrapped callback.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.common.objects.KNError

/**
 * Hands the reverse geocoder's load result on to the SDK's initialization step.
 */
class ReverseGeocoderLoadListener(private val callback: (KNError?) -> Unit) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        callback(error)
    }
}
