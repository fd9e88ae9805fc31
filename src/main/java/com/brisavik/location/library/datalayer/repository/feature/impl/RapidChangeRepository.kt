/*
 * Detects rapid changes from a merged stream of GPS locations and IMU sensor samples. Each item is
 * fed to a FeatureDetector built from the rapid-change thresholds th1, th4, th5 and th8. When the
 * detector holds feature data while reporting is allowed, the features and their locations are
 * sent to the gateway and an empty KMFeature is emitted. A timer sets readyToReport every
 * reportInterval and each send clears it, so at most one report goes out between timer ticks.
 * Invalid sensor values are published as a status and an abnormal code instead of being passed on.
 */
package com.brisavik.location.library.datalayer.repository.feature.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.ImuDataSource
import com.brisavik.location.library.datalayer.datasource.local.model.SensorData
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.feature.FeatureRepository
import com.brisavik.location.library.datalayer.repository.feature.model.Feature
import com.brisavik.location.library.datalayer.repository.feature.model.RapidChangeReportRequestV3
import com.brisavik.location.library.datalayer.repository.feature.utils.FeatureDetector
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.library.datalayer.repository.remote.model.Loc
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import kotlin.concurrent.timer

class RapidChangeRepository(
    gpsDataSource: GpsDataSource,
    imuDataSource: ImuDataSource,
    private val gatewayDataSource: GatewayDataSource
) : FeatureRepository() {

    private val gpsFlowable: Flowable<KMLocation>
    private val imuFlowable: Flowable<SensorData>
    private val featureDetector: FeatureDetector

    /**
     * Replaced by each KMLocation that passes through the merged stream.
     */
    private var lastGpsLocation: KMLocation = KMLocation("latest")

    private var timer: Timer? = null
    /**
     * Set by the timer thread and read and cleared on the computation scheduler. It starts true,
     * so the first detection can be reported before the timer ticks.
     */
    private var readyToReport = true

    init {
        gpsFlowable = gpsDataSource.getDataFlowable()
        imuFlowable = imuDataSource.getDataFlowable()
        featureDetector = FeatureDetector(
            SharedRepository.config.eventConfig.rapidChangeConfig.th1,
            SharedRepository.config.eventConfig.rapidChangeConfig.th4,
            SharedRepository.config.eventConfig.rapidChangeConfig.th5,
            SharedRepository.config.eventConfig.rapidChangeConfig.th8
        )

        readyToReport = true
    }

    override fun getKMFeatureFlowable(): Flowable<KMFeature> {
        // sendPeriod is divided by 30 with integer division, raised to at least 5, then turned
        // into ms. A sendPeriod of 300 gives 10, so 10000 ms, while 90 gives 3, raised to 5, so
        // 5000 ms.
        val reportInterval = arrayOf(SharedRepository.config.eventConfig.rapidChangeConfig.sendPeriod / 30, 5).max() * 1000L

        // kotlin.concurrent.timer starts a Timer thread that fires at once and then every
        // reportInterval; the reference kept here is the one cancelTimer stops.
        timer = timer(period = reportInterval) {
            readyToReport = true
        }

        // The filters run in order and any false drops the item. So sendFeatureData is reached
        // only for items the detector accepted, that have feature data, and that arrive while
        // reporting is allowed.
        return Flowable.merge(gpsFlowable, imuFlowable)
            .observeOn(Schedulers.computation())
            .doOnNext{ onLocationReceived(it) }
            .doOnComplete { cancelTimer() }
            .filter { processFeature(it) }
            .filter { hasFeatureData(it) }
            .filter { isReadyToReport(it) }
            .filter { sendFeatureData(it) }
            .map { createFeature(it) }
    }

    private fun onLocationReceived(kmLocation: Any) {
        if (kmLocation is KMLocation) {
            lastGpsLocation = kmLocation
        }
    }

    private fun processFeature(value: Any): Boolean {
        val result = featureDetector.process(value)
        // A null result means an invalid sensor value: both publishers are notified and the item
        // is dropped. A false result also drops the item, and only true lets it pass.
        if (result == null) {
            kmStatusPublisher.onNext(KMStatus.SENSOR_INVALID)
            abnormalPublisher.onNext(AbnormalCode.INVALID_SENSOR_VALUE)
        }
        return result == true
    }

    private fun hasFeatureData(value: Any): Boolean {
        // Ignores the item and asks the detector whether it holds data to report.
        return featureDetector.checkFeatureData()
    }

    private fun isReadyToReport(value: Any): Boolean {
        return readyToReport
    }

    private fun sendFeatureData(value: Any): Boolean {
        // first is the feature list and second the locations sent with it.
        featureDetector.getFeatureData().run {
            reportRapidChange(first, second)
        }

        // Clearing the flag blocks further reports until the next timer tick. Returning true lets
        // every item that reached this point become a feature.
        readyToReport = false
        return true
    }

    private fun createFeature(value: Any): KMFeature {
        return KMFeature()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun reportRapidChange(features: ArrayList<Feature>, locations: ArrayList<KMLocation>) {
        // The request is built with the transaction id, drive id, config version and device info;
        // features and locations are attached after construction.
        val body = RapidChangeReportRequestV3(
            SharedRepository.transId,
            SharedRepository.driveId,
            0,
            0,
            SharedRepository.config.version,
            LocationSDK.deviceInfo)

        body.features = features

        val locationList = arrayListOf<Loc>()
        locations.forEach {
            // Accuracy is truncated to Int, and speed is multiplied by 3.6 and then truncated, so
            // a speed of 10.0 becomes 36.
            val v = Loc(it.time, it.latitude, it.longitude, it.accuracy.toInt(), (it.speed * 3.6).toInt())
            // Locations beyond sensorLength are converted but dropped: with 80 locations and a
            // sensorLength of 50, only the first 50 are sent.
            if (locationList.size < SharedRepository.config.eventConfig.rapidChangeConfig.sensorLength) {
                locationList.add(v)
            }
        }
        body.locations = locationList

        // Upload traffic is counted as the length of the request's string form.
        gatewayDataSource.addUploadSize(body.toString().length)

        gatewayDataSource.gatewayApi?.run {
            reportRapidChangeV3(body)?.run {
                subscribeOn(Schedulers.io())?.run {
                    observeOn(Schedulers.computation())?.subscribe(
                        { response ->
                            gatewayDataSource.addDownloadSize(response.toString().length)

                            // Only UNAUTHORIZED is acted on: clearing gatewayApi makes later
                            // reports through this data source skip at the ?.run above.
                            when (response.code()) {
                                Http.UNAUTHORIZED -> {
                                    gatewayDataSource.gatewayApi = null
                                }
                            }
                        },
                        { error ->
                            kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                            // A failed call publishes NETWORK_FAILURE and logs the error under the
                            // E16 tag without retrying.
                            ErrorLogger.log(error, StringBuilder("E16, reportRapidChangeV3 "), LocationSDK)
                        })
                }
            }
        }
    }
}
