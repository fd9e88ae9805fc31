/*
 * On a failed abnormal-detect report, publishes NETWORK_FAILURE, logs the error under code E23,
 * then hands the same request back to the repository to be sent again.
 */
package com.brisavik.location.library.datalayer.repository.remote.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalDetectReportRequest
import com.brisavik.location.sdk.logging.ErrorLogger

internal class AbnormalReportErrorHandler(
        private val repository: GatewayRepository,
        private val request: AbnormalDetectReportRequest,
        private val retriesLeft:Int
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        repository.kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
        ErrorLogger.log(throwable, StringBuilder("E23, reportAbnormalDetect error "), LocationSDK)
        // Passes retriesLeft minus one (3 becomes 2); this handler never checks the count itself.
        repository.retryAbnormalReport(request, retriesLeft - 1)
    }
}
