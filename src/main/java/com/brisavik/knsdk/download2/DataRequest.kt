package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError

/** What a map data request reports back. */
object DataRequest {
    fun interface ErrorCallback {
        fun invoke(aError: KNError)
    }
}

typealias ErrorCallback = DataRequest.ErrorCallback
