/*
 * Error callback that passes any Throwable to ErrorLogger with an E13 logUploadTenthURL prefix;
 * TenthUrlUploader uses it as its upload subscription's error handler.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.sdk.logging.ErrorLogger

object TenthUrlErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorLogger.log(error, StringBuilder("E13, logUploadTenthURL error "), LocationSDK)
    }
}
