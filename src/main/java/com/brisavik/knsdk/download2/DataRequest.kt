/*
 * Defines the callback type that a map data request uses to report a KNError.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError

/** What a map data request reports back. */
object DataRequest {
    fun interface ErrorCallback : (KNError) -> Unit
}

typealias ErrorCallback = DataRequest.ErrorCallback
