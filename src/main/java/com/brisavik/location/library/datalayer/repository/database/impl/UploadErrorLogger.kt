/*
 * Error callback that passes any Throwable to ErrorLogger with an E10 logUploadSubscriber message
 * prefix, along with LocationSDK.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.sdk.logging.ErrorLogger

object UploadErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorLogger.log(error, StringBuilder("E10, logUploadSubscriber error "), LocationSDK)
    }
}
