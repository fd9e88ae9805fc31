/*
 * Error callback that passes any Throwable to ErrorLogger with an E12 getSignedTenthURL message
 * prefix, along with LocationSDK.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.sdk.logging.ErrorLogger

object SignedUrlErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorLogger.log(error, StringBuilder("E12, getSignedTenthURL error "), LocationSDK)
    }
}
