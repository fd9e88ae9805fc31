/*
 * On a failed trip report, publishes NETWORK_FAILURE, logs the error under code E24, then hands
 * the same request back to the repository to be sent again.
 */
package com.brisavik.location.library.datalayer.repository.remote.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.repository.remote.model.TripReportRequest
import com.brisavik.location.sdk.logging.ErrorLogger

internal class TripReportErrorHandler(
        private val repository: GatewayRepository,
        private val request: TripReportRequest,
        private val retriesLeft:Int
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        repository.kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
        ErrorLogger.log(throwable, StringBuilder("E24, reportTrans error "), LocationSDK)
        // Hands on retriesLeft minus one (2 becomes 1); this handler never checks the count
        // itself.
        repository.retryTripReport(request, retriesLeft - 1)
    }
}
