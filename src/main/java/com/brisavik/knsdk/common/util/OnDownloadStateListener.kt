package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.common.objects.KNError

/**
 * Told how a map download goes: progress per file and phase, the final size, or the error.
 */
interface OnDownloadStateListener {
    fun onProgress(aFileName: String?, aProgress: Float, aType: ProcessType, aSize: Long)

    fun onFinish(aSize: Long)

    fun onError(aError: KNError)
}
