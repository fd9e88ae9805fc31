/*
 * On a failed indoor-location report, publishes NETWORK_FAILURE, logs the error under code E22,
 * then gives the same request back to the repository to be sent again.
 */
package com.brisavik.location.library.datalayer.repository.remote.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.repository.location.model.IndoorLocationRequest
import com.brisavik.location.sdk.logging.ErrorLogger

internal class IndoorReportErrorHandler(
        private val repository: GatewayRepository,
        private val request: IndoorLocationRequest,
        private val retriesLeft: Int
    ) : (Throwable) -> Unit {

        override fun invoke(throwable: Throwable) {
            repository.kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
            ErrorLogger.log(throwable, StringBuilder("E22, reportIndoorLocation error "), LocationSDK)
            // The count handed on is retriesLeft minus one, e.g. 1 becomes 0; no limit is checked
            // in this handler.
            repository.retryIndoorLocation(request, retriesLeft - 1)
        }
 }
