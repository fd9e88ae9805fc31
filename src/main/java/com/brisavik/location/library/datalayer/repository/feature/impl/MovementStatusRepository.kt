/*
 * Turns periodic ticks into stop detections. A tick is let through only when its value exceeds the
 * last accepted one by more than 60000. On each accepted tick, the shared output location is added
 * to a rolling history, but only if it came from the GPS or fused provider and was updated less
 * than a second ago. When the first and last points of that history are under 500 apart, a feature
 * with provider "kmstop" is emitted and a KM_STOP abnormal report is sent to the gateway.
 */
package com.brisavik.location.library.datalayer.repository.feature.impl

import android.location.LocationManager
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.feature.FeatureRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalDetectReportRequest
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class MovementStatusRepository(
    intervalDataSource: IntervalDataSource,
    private val gatewayDataSource: GatewayDataSource
) : FeatureRepository() {

    override fun getKMFeatureFlowable(): Flowable<KMFeature> {
        return rawDataFlowable
            .filter {
                // 60초마다 feature 생성
                if (it - lastIntervalTime > 60000) {
                    lastIntervalTime = it
                    return@filter true
                } else {
                    return@filter false
                }
            }
            .map {
                val feature = KMFeature()
                // A non-GPS or stale location leaves the history untouched and the stop flag at
                // KMFeature's default, so the filter below decides on that default.
                if (isValidGpsLocation()) {
                    val currentLocation = KMLocation2D(SharedRepository.sharedOutLoc.get() as KMLocation)
                    val currentSystemTime = System.currentTimeMillis()
                    // Only a reading whose measurementUpdateSystemTime is less than 1000 ms before
                    // now is recorded; an older one is skipped.
                    if (currentSystemTime - currentLocation.measurementUpdateSystemTime < 1000) {
                        locationHistory.add(currentLocation)
                        feature.kmStopFlag = isStopped()
                    }
                }

                feature.provider = "kmstop"
                feature
            }
            .filter { it.kmStopFlag }
            .doOnNext {
                reportMovementStatus()
            }
    }

    private val rawDataFlowable: Flowable<Long>
    /**
     * Grows by at most one point per accepted tick and is trimmed in isStopped to maxHistorySize
     * points.
     */
    private val locationHistory: ArrayList<KMLocation2D> = arrayListOf()
    private val maxHistorySize = 20

    /**
     * Updated only when a tick passes the filter, so rejected ticks do not push the next window
     * forward.
     */
    private var lastIntervalTime = 0L

    init {
        rawDataFlowable = intervalDataSource.getRawDataFlowable()
    }

    private fun isValidGpsLocation(): Boolean {
        val currentLocation = SharedRepository.sharedOutLoc.get() as KMLocation
        return currentLocation.provider == LocationManager.GPS_PROVIDER || currentLocation.provider == "fused"
    }

    private fun isStopped(): Boolean {
        var stopFlag = false
        // Needs at least two points. Each call drops at most one oldest entry, which is enough
        // because only one point is added between calls: 21 entries become 20.
        if (locationHistory.size >= 2) {
            if (locationHistory.size >= maxHistorySize + 1) {
                locationHistory.removeFirst()
            }

            val firstPoint = locationHistory.first()
            val lastPoint = locationHistory.last()
            // Only the oldest and newest points are compared, so moving away and coming back
            // within the window still counts as stopped if the endpoints are under 500 apart.
            val distance = firstPoint.distance2DTo(lastPoint.x, lastPoint.y)

            if (distance < 500) {
                stopFlag = true
            }
        }
        return stopFlag
    }

    private fun reportMovementStatus() {
        val body = AbnormalDetectReportRequest(SharedRepository.transId,
            SharedRepository.userId,
            SharedRepository.driveId,
            AbnormalCode.KM_STOP.code,
            System.currentTimeMillis(),
            SharedRepository.config.version,
            LocationSDK.deviceInfo,)

        // Upload traffic is counted as the length of the request's string form.
        gatewayDataSource.addUploadSize(body.toString().length)

        // Each ?.run skips the report without notice when the API or a step of the call chain is
        // null.
        gatewayDataSource.gatewayApi?.run {
            reportAbnormalDetect(body)?.run {
                subscribeOn(Schedulers.io())?.run {
                    observeOn(Schedulers.computation())?.subscribe(
                        { response ->
                            gatewayDataSource.addDownloadSize(response.toString().length)

                            when (response.code()) {
                                Http.OK -> {

                                }
                                // Clearing the API makes later reports through this data source
                                // skip at the ?.run above.
                                Http.UNAUTHORIZED -> {
                                    gatewayDataSource.gatewayApi = null
                                }
                            }
                        },
                        { error ->
                                kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                            // A failed call publishes NETWORK_FAILURE and logs the error under the
                            // E15 tag; nothing is retried.
                            ErrorLogger.log(error, StringBuilder("E15, reportMovementStatus "), LocationSDK)
                        })
                }
            }
        }
    }
}
