/*
 * Collects raw GPS, fused, LTE and GNSS measurements. When LTE cells arrive, it sends them to a
 * gateway along with recent GPS and fused fixes and a GPS satellite count. The gateway's position
 * comes back and is republished as a "finOn" or "finOff" KMLocation. getKMLocationFlowable wires
 * both halves: the merged sensor stream feeds setMeasurement, which fills short histories and
 * calls sendFinRequest, and the response callback pushes accepted positions into locationSubject,
 * whose flowable records each one in the matching FinChecker. requestAllowed lets a new request
 * start only while no earlier one is pending, and status events for each stage go to
 * kmStatusPublisher.
 */
package com.brisavik.location.library.datalayer.repository.location.impl

import android.location.GnssStatus

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.local.impl.FlpDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.LteDataSource
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import com.brisavik.location.library.datalayer.repository.location.model.FinPositionRequest
import com.brisavik.location.library.datalayer.repository.location.model.Gps
import com.brisavik.location.library.datalayer.repository.location.utils.checkers.FinChecker
import com.brisavik.location.library.datalayer.repository.location.utils.checkers.OpenSkyChecker
import com.brisavik.location.sdk.logging.ErrorLogger

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs

class FinRepository(private val gpsDataSource: GpsDataSource,
                    private val flpDataSource: FlpDataSource,
                    private val lteDataSource: LteDataSource,
                    private val gatewayDataSource: GatewayDataSource,
                    intervalDataSource: IntervalDataSource? = null
) : LocationRepository() {

    companion object {
        /**
         * Shared by every instance through the companion and rewritten on each accepted gateway
         * response by the FLP match check in sendFinRequest.
         */
        var isCarConnectionMatching: Boolean = false
    }

    /**
     * Latest GNSS status, counted when an LTE measurement starts a request; while it is null,
     * numSat and satTimestamp are sent as -1.
     */
    private var gnssInfo: GnssInfo? = null
    /**
     * LTE send time of the last accepted response; 0 means none yet, which suppresses FIN_JUMP for
     * the first one.
     */
    private var lastJumpTimestamp = 0L
    /**
     * Set to the measurement time of each accepted gateway location.
     */
    var latestSystemTime = 0L

    /** Manage the finOn */
    private val finOnChecker = FinChecker()

    /** Manage the finOff */
    private val finOffChecker = FinChecker()
    /**
     * Cleared when an LTE measurement starts a request and set again when that request returns a
     * response, fails, or stops early for missing IDs, so LTE updates arriving in between do not
     * start another.
     */
    private val requestAllowed = AtomicBoolean(true)
    /**
     * GPS and fused fixes from roughly the last 2000 ms, pruned on each insert and read only when
     * an LTE measurement arrives.
     */
    private val gpsHistory = ArrayList<Gps>()
    private val fusedHistory = ArrayList<Gps>()

    /**
     * Half of the configured maxValidTimeInterval, read once at construction and used as the
     * distance limit between a gateway position and the last raw FLP fix; a value of 20 gives 10.
     */
    private val matchDistanceThreshold = SharedRepository.config.sdkConfig.algorithmConfig.maxValidTimeInterval / 2

    /**
     * Caches the location as valid under its own measurement time, then records it in the checker
     * for its provider; any provider other than "finOn" goes to finOffChecker.
     */
    internal fun finResponseUpdate(loc: KMLocation) {
        cacheLocation(loc, valid = true, systemTime = loc.measurementUpdateSystemTime)

        if (loc.provider == "finOn") finOnChecker.update(loc)
        else finOffChecker.update(loc)
    }

    /**
     * Uses the same provider split as finResponseUpdate, and leaves the lookup by time to
     * FinChecker.
     */
    override fun getKMLocByTime(currentSystemTime: Long, provider: String): KMLocation? {
        return when (provider) {
            "finOn" -> finOnChecker.getLastLocFin(currentSystemTime)
            else -> finOffChecker.getLastLocFin(currentSystemTime)
        }
    }

    /**
     * Carries accepted gateway positions from the response callback to the flowable returned
     * below.
     */
    private val locationSubject: PublishSubject<KMLocation> = PublishSubject.create()

    override fun getKMLocationFlowable(): Flowable<KMLocation> {
        // Each call subscribes to the merged sensor sources again and keeps the Disposable in
        // compositeDisposable; measurements reach setMeasurement only while isFinRegion is true
        // and preFilter accepts them.
        Flowable.merge(
                gpsDataSource.getDataFlowable(),
                flpDataSource.getDataFlowable(),
                lteDataSource.getDataFlowable(),
                gpsDataSource.getGnssDataFlowable()
        )
        .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
        .filter { SharedRepository.isFinRegion.get() }
        .filter { x -> preFilter(x) }
        .doOnNext { setMeasurement(it) }
        .subscribe()
        ?.let { compositeDisposable.add(it) }

        // Gateway positions are buffered, pass preFilter, and are stored through finResponseUpdate
        // before postFilter runs, so a location that postFilter drops is still cached and counted
        // by its checker; initialize runs when the subject completes.
        return locationSubject.toFlowable(BackpressureStrategy.BUFFER)
            .doOnComplete { initialize() }
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .filter { x -> preFilter(x) }
            .doOnNext { finResponseUpdate(it) }
            .filter { x -> postFilter(x) }
    }

    private val openSkyChecker = OpenSkyChecker()
    /**
     * Delegates to OpenSkyChecker, which setMeasurement feeds with raw GPS fixes and GNSS status.
     */
    fun getOpenSkyAccuracy(outLoc: KMLocation): KMLocation {
        return openSkyChecker.checkOpenSky(outLoc)
    }

    override fun initialize() {
        super.initialize()
        openSkyChecker.initialize()
    }

    override fun setMeasurement(measurement: Any) {
        when (measurement) {
            is KMLocation -> {
                // Only the "gps" and "fused" providers are kept; locations from any other provider
                // are ignored.
                when (measurement.provider) {
                    "gps" -> {
                        openSkyChecker.setRawGPS(measurement)
                        // provider!! cannot throw here because the branch only runs when provider
                        // equals "gps"; accuracy is truncated, so 4.8 becomes 4.
                        gpsHistory += Gps(
                            timestamp = measurement.measurementUpdateSystemTime,
                            latitude = measurement.latitude,
                            longitude = measurement.longitude,
                            accuracy = measurement.accuracy.toInt(),
                            provider = measurement.provider!!,
                            speed = measurement.speed,
                            altitude = measurement.altitude,
                            speedAccuracy = measurement.speedAccuracyMetersPerSecond,
                            verticalAccuracy = measurement.verticalAccuracyMeters,
                            gpsTime = measurement.latestMeasuredTime,
                            azimuth = measurement.bearing,
                            bearingAccuracy = measurement.bearingAccuracyDegrees
                        )
                        // Compared with the wall clock: at now = 10_000 an entry stamped 7_900 is
                        // removed (9_900 < 10_000), while one stamped 8_100 stays.
                        gpsHistory.removeAll { it.timestamp + 2000 < System.currentTimeMillis() }
                    }
                    "fused" -> {
                        fusedHistory += Gps(
                            timestamp = measurement.measurementUpdateSystemTime,
                            latitude = measurement.latitude,
                            longitude = measurement.longitude,
                            accuracy = measurement.accuracy.toInt(),
                            provider = measurement.provider!!,
                            speed = measurement.speed,
                            altitude = measurement.altitude,
                            speedAccuracy = measurement.speedAccuracyMetersPerSecond,
                            verticalAccuracy = measurement.verticalAccuracyMeters,
                            gpsTime = measurement.latestMeasuredTime,
                            azimuth = measurement.bearing,
                            bearingAccuracy = measurement.bearingAccuracyDegrees
                        )
                        fusedHistory.removeAll { it.timestamp + 2000 < System.currentTimeMillis() }
                    }
                }
            }
            is LteInfo -> {
                // Only fixes from the last 1000 ms go into the request, copied into new lists so
                // later changes to the live histories do not reach the request object.
                val gpsHistoryMaintained = gpsHistory.filter {
                    it.timestamp > System.currentTimeMillis() - 1000
                }.map { it.copy() }.toList().let { ArrayList(it) }
                val fusedHistoryMaintained = fusedHistory.filter {
                    it.timestamp > System.currentTimeMillis() - 1000
                }.map { it.copy() }.toList().let { ArrayList(it) }

                // Both values stay -1 when no GnssInfo has been received yet.
                var numSat = -1
                var satTimestamp = -1L

                this.gnssInfo?.let {
                    satTimestamp = it.msTime

                    val status = it.gnssStatus
                    val satCnt = status.satelliteCount

                    // numSat starts at -1 and rises once per GPS satellite: three such satellites
                    // give 2 here and 3 after the increment below, and one gives 0 and then 1.
                    for (n in 0 until satCnt) {
                        //Constellation type : 1 – GPS, 2 – SBAS, 3 – Glonass, 4 – QZSS, 5 – Beidou, 6 – Galileo, 7 – IRNSS
                        if (status.getConstellationType(n) == GnssStatus.CONSTELLATION_GPS) ++numSat
                    }
                    // stays -1 when no GPS satellite was seen
                    if (numSat != -1) ++numSat
                }

                // A request starts only when the LTE measurement lists at least one cell and no
                // request is pending; ltes!! throws if the list is null.
                if (measurement.ltes!!.size != 0 && requestAllowed.get()) {
                    requestAllowed.set(false)

                    sendFinRequest(measurement, gpsHistoryMaintained, fusedHistoryMaintained, numSat, satTimestamp)
                }
            }
            is GnssInfo -> {
                // Kept for both the open-sky checks and the satellite count taken on the next LTE
                // measurement.
                openSkyChecker.setGnssStatus(measurement)

                gnssInfo = measurement
            }
        }
    }

    private fun sendFinRequest(lteInfo: LteInfo, gpsHistory: ArrayList<Gps>, fusedHistory: ArrayList<Gps>, numSat: Int, satTimestamp: Long) {
        // Without drive, trans and route IDs no request is sent, and the gate is reopened so the
        // next LTE measurement can try again.
        if (SharedRepository.driveId == "" ||
                SharedRepository.transId == "" ||
                SharedRepository.routeId == "") {
            requestAllowed.set(true)

            return
        }
        val request = LocationSDK.deviceInfo.let {
            // Stamps the caller's LteInfo with the send time; the response handler compares this
            // value against lastJumpTimestamp.
            lteInfo.timestamp = System.currentTimeMillis()
            it.telecomCode = LocationSDK.deviceInfo.telecomCode
            FinPositionRequest(
                    transId = SharedRepository.transId,
                    userId = SharedRepository.userId,
                    driveId = SharedRepository.driveId,
                    routeId = SharedRepository.routeId,
                    configVersion = SharedRepository.config.version,
                    carConnected = if (KMLocationManager.isCarConnected) 1 else 0,
                    deviceInfo = it,
                    lteInfo = lteInfo,
                    gpsList = gpsHistory,
                    flpList = fusedHistory,
                    numSat = numSat,
                    satTimestamp = satTimestamp
            )
        }
        LocationSDK.sendLog("C09, fin request $request")

        kmStatusPublisher.onNext(KMStatus.FIN_REQ)

        // Upload size is counted as the character length of request.toString(), and download size
        // the same way from the result.
        gatewayDataSource.addUploadSize(request.toString().length)

        // The call runs on the IO scheduler, and its result is handled on kmLocMainExecutor.
        gatewayDataSource.gatewayApi?.getFinLocationV3(request)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            ?.subscribe({ result ->
                gatewayDataSource.addDownloadSize(result.toString().length)

                if (result.code() == Http.OK) {
                    result.body()?.let { res ->
                        val isFinOn = if (res.lte == 1) "finOn" else "finOff"
                        val location = res.run {
                            KMLocation(isFinOn).apply {
                                filter = KMFilter.VEHICLE
                                latitude = res.latitude
                                longitude = res.longitude
                                time = res.timestamp
                                // Divides by 3.6, the km/h to m/s factor, so 36 becomes 10.
                                speed = res.speed / 3.6f
                                bearing = res.azimuth
                                accuracy = res.accuracy.toFloat()
                                altitude = res.altitude
                                // The server timestamp becomes the measurement time used by
                                // latestSystemTime, the FLP match and the checkers.
                                measurementUpdateSystemTime = res.timestamp
                            }
                        }

                        kmStatusPublisher.onNext(KMStatus.FIN_RES)

                        // Responses with endCode "F001" or a zero latitude or longitude are
                        // reported as FIN_ODD_RES and never emitted.
                        if (!(res.endCode == "F001" || res.latitude == 0.0 || res.longitude == 0.0)) {
                            // Send times of 10_000 and then 12_500 differ by 2500, which is more
                            // than 2000, so FIN_JUMP is published.
                            if (request.lteInfo.timestamp - lastJumpTimestamp > 2000L && lastJumpTimestamp != 0L) {
                                kmStatusPublisher.onNext(KMStatus.FIN_JUMP)
                            }
                            lastJumpTimestamp = request.lteInfo.timestamp
                            LocationSDK.sendLog(location)
                            kmStatusPublisher.onNext(KMStatus.FIN_RESPONSE_COUNT)
                            LocationSDK.sendLog("C10, fin response $res")

                            latestSystemTime = location.measurementUpdateSystemTime

                            // The flag becomes true only when a known raw FLP fix lies within 2000
                            // ms of this result and closer than matchDistanceThreshold. Otherwise
                            // it is false.
                            if (KMLocationManager.isCarConnected) {
                                // The raw FLP fix must have a provider other than "unknown" and
                                // lie within 2000 ms of the response time (5_000 against 6_500
                                // passes); distance then decides the flag.
                                val lastLoc = SharedRepository.sharedRawFlpLoc.get()
                                if (lastLoc.provider != "unknown" &&
                                    abs(lastLoc.measurementUpdateSystemTime - location.measurementUpdateSystemTime) < 2000L) {
                                    isCarConnectionMatching = lastLoc.distanceTo(location) < matchDistanceThreshold
                                }
                                else isCarConnectionMatching = false
                            } else {
                                isCarConnectionMatching = false
                            }

                            // Emitted after the match flag is written, so subscribers see the flag
                            // for this location.
                            locationSubject.onNext(location)
                        }
                        else {
                            kmStatusPublisher.onNext(KMStatus.FIN_ODD_RES)
                        }
                    }
                }
                else if (result.code() == Http.UNAUTHORIZED) {
                    // A 401 clears gatewayApi, so the ?. chain above skips the call on later
                    // requests while it stays null.
                    gatewayDataSource.gatewayApi = null
                }
                else {
                    kmStatusPublisher.onNext(KMStatus.FIN_ABNORMAL_RES)
                }

                // Reopened after every response, including 401 and other non-OK codes.
                requestAllowed.set(true)
            }, {
                // On any error from the call, both FIN_FAIL and NETWORK_FAILURE are published, the
                // error is logged, and the gate is reopened.
                kmStatusPublisher.onNext(KMStatus.FIN_FAIL)
                kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                ErrorLogger.log(it, StringBuilder("E17, getFinLocationV3 error "), LocationSDK)
                requestAllowed.set(true)
            })
    }
}
