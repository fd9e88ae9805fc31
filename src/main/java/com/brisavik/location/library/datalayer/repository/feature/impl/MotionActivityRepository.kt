/*
 * Turns activity-recognition results into motion-activity reports posted to a gateway, and emits
 * one KMFeature for each result that passes the filters. getKMFeatureFlowable starts a timer and a
 * GPS subscription that keeps the latest fix, then filters and maps the transition stream, calling
 * reportMotionActivity with that fix for each result that passes. When the transition stream
 * completes, stopTimer tears down the timer and the GPS subscription.
 */
package com.brisavik.location.library.datalayer.repository.feature.impl

import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.local.impl.ActivityTransitionDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.feature.FeatureRepository
import com.brisavik.location.library.datalayer.repository.feature.model.MotionActivityReportRequest
import com.brisavik.location.library.datalayer.repository.remote.model.Loc
import com.brisavik.location.sdk.logging.ErrorLogger

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import java.util.Timer

import kotlin.concurrent.timer

class MotionActivityRepository(
    gpsDataSource: GpsDataSource,
    activityTransitionDataSource: ActivityTransitionDataSource,
    private val gatewayDataSource: GatewayDataSource
) : FeatureRepository() {
    private val transitionFlowable: Flowable<ActivityRecognitionResult> =
        activityTransitionDataSource.getDataFlowable()
    private val gpsFlowable: Flowable<KMLocation> = gpsDataSource.getDataFlowable()
    private var sendTimer: Timer? = null
    private var motionSendFlag = false
    /**
     * Cancels the timer and clears compositeDisposable, which holds the GPS subscription added in
     * getKMFeatureFlowable.
     */
    private fun stopTimer() {
        sendTimer?.cancel()
        sendTimer = null
        compositeDisposable.clear()
    }

    override fun getKMFeatureFlowable(): Flowable<KMFeature> {
        // send period in seconds, at least 5
        val sendPeriod =
            maxOf(
                SharedRepository.config.eventConfig.motionActivityConfig.sendPeriod,
                5
            )
        sendTimer = timer(period = sendPeriod * 1000L) {
            motionSendFlag = true
        }

        // The lambdas below capture these locals, so their values carry across emissions. Starting
        // type at Int.MAX_VALUE lets the first result pass the first filter.
        var type = Int.MAX_VALUE
        var isFirstSend = true
        var confidence = 0
        var currentLocation = KMLocation("")
        // Keeps currentLocation at the latest GPS fix so that each report uses it.
        gpsFlowable.subscribe(
            { location ->
                currentLocation = location
            }, {
                // errors from the GPS stream are ignored
            }
        )?.let { compositeDisposable.add(it) }

        // Before the first report, any type passes. After it, only raw WALKING passes, and it
        // passes every time. Example: a first STILL is reported as STOPPED, a later IN_VEHICLE is
        // dropped, and each later WALKING is reported.
        return transitionFlowable.doOnComplete { stopTimer() }
            .filter { type != it.mostProbableActivity.type || it.mostProbableActivity.type == DetectedActivity.WALKING }
            .filter { isFirstSend || it.mostProbableActivity.type == DetectedActivity.WALKING }
            .map {
                // These are updated only for results that passed, so type always holds the last
                // reported activity.
                type = it.mostProbableActivity.type
                confidence = it.mostProbableActivity.confidence
                when (it.mostProbableActivity.type) {
                    // After the first report, only WALKING reaches this point, so ON_FOOT maps
                    // here only on the first result.
                    DetectedActivity.ON_FOOT, DetectedActivity.WALKING -> KMMotionActivity.WALKING
                    DetectedActivity.IN_VEHICLE -> KMMotionActivity.VEHICLE
                    DetectedActivity.ON_BICYCLE -> KMMotionActivity.BICYCLE
                    DetectedActivity.RUNNING -> KMMotionActivity.RUNNING
                    DetectedActivity.STILL -> KMMotionActivity.STOPPED
                    else -> KMMotionActivity.UNKNOWN
                }
            }.doOnNext {
                reportMotionActivity(it, confidence, currentLocation)
                // This flag is cleared even when reportMotionActivity returned early because the
                // location was unusable.
                isFirstSend = false
            }.map {
                KMFeature()
            }
    }

    fun reportMotionActivity(activity: KMMotionActivity, confidence: Int, location: KMLocation) {
        // The report is skipped when either coordinate is exactly 0.0 or when the provider is
        // "latest".
        if (location.latitude == 0.0) return
        if (location.longitude == 0.0) return
        if (location.provider == "latest") return

        // toInt truncates toward zero, so an accuracy of 7.9 becomes 7.
        val remoteLocation = Loc(
            time = location.time,
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy.toInt(),
            speed = location.speed.toInt()
        )
        val request = MotionActivityReportRequest(
            transId = SharedRepository.transId,
            userId = SharedRepository.userId,
            driveId = SharedRepository.driveId,
            eventType = activity.value,
            eventConfidence = confidence,
            startTime = System.currentTimeMillis(),
            configVersion = SharedRepository.config.version,
            deviceInfo = LocationSDK.deviceInfo,
            location = remoteLocation
        )
        // The size is added before the call, so it is counted even when gatewayApi is null.
        gatewayDataSource.addUploadSize(request.toString().length.toLong())
        gatewayDataSource.gatewayApi?.reportMotionActivity(request)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({ response ->
                gatewayDataSource.addDownloadSize(response.toString().length)
                if (response.code() == Http.UNAUTHORIZED) {
                    // Once gatewayApi is cleared, later reports skip the call through the
                    // safe-call chain.
                    gatewayDataSource.gatewayApi = null
                }
            }, { error ->
                kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                // A failed call publishes NETWORK_FAILURE before it is logged.
                ErrorLogger.log(error, StringBuilder("E14, reportMotionActivity "), LocationSDK)
            })
    }

}
