/*
 * Wraps a load completion so that every outcome is logged before the caller's callback runs.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.common.objects.KNError

/**
 * Reports the end of the network link load: it logs the outcome and hands it on.
 */
internal class NetworkLinkLoadListener(private val onLoaded: (KNError?) -> Unit) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        KNLogToTag("networkLink", "====> network link loaded : $error")
        // The same error value, null included, reaches onLoaded after the log line.
        onLoaded(error)
    }
}
