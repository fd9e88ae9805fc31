/*
 * Decides when the device enters or leaves fin regions and indoor regions, and emits periodic
 * log-upload check events. Region definitions come from the gateway through updateFinRegion and
 * requestIndoorRegions. They are stored in lists that the checkers read on the main location
 * executor. The fin check runs 100 ms after each emission of the interval flowable and compares
 * the shared output location with each pattern's start point and padded bounding box. The indoor
 * check buffers raw GPS and fused fixes and tests them against region polygons after converting
 * them with WGS84ToKATEC. Each region transition emits a status event and starts or stops the LTE
 * or indoor data source, and startChecker starts whichever checkers the config enables.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.local.impl.IndoorDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.LteDataSource
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.datasource.remote.utils.Http
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository
import com.brisavik.location.library.datalayer.repository.location.impl.FinRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.utils.buffers.LocationsBuffer
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PointD
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PolygonDetector
import com.brisavik.location.library.datalayer.repository.remote.model.FinRegionRequest
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegionProvider
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegionRequest
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegions
import com.brisavik.location.library.datalayer.repository.remote.model.PatterInfo
import com.brisavik.location.sdk.logging.ErrorLogger
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers

internal class TimerRepository(
    private val intervalDataSource: IntervalDataSource,
    private val lteDataSource: LteDataSource,
    private val indoorDataSource: IndoorDataSource,
    private val gatewayDataSource: GatewayDataSource,
) : DataBaseRepository() {

    /**
     * Local latch so FIN_REGION_IN and FIN_REGION_OUT are emitted once per transition, while
     * SharedRepository.isFinRegion is rewritten on every check.
     */
    private var inFinRegion: Boolean = false

    /**
     * Same latch for the indoor status events; SharedRepository.isIndoorRegion is set on each
     * qualifying check.
     */
    private var inIndoorRegion: Boolean = false

    /**
     * Zero means no indoor region has loaded yet, and checkIndoorRegionByRawData returns early
     * until a provider response with zones sets it.
     */
    private var lastIndoorUpdateTime: Long = 0

    /**
     * Used both as the entry radius around a pattern's start point and as the margin added around
     * that pattern's min/max box, in the same units as distance2DTo.
     */
    private val finRegionThreshold: Int = 100

    /**
     * Index into finRegionPatternList of the matched pattern; -1 means none.
     */
    private var currentRegionIndex: Int = -1

    /**
     * Replaced as a whole by updateFinRegion and read by checkFinRegion.
     */
    private val finRegionPatternList: ArrayList<PatterInfo> = ArrayList()

    /**
     * Appended with each region whose provider response had non-empty zones; both region checks
     * test fixes against these polygons.
     */
    private val indoorRegionList: ArrayList<IndoorRegions> = ArrayList()

    private val indoorProviderList: ArrayList<IndoorRegionProvider> = ArrayList()

    private val rawGpsBuffer: LocationsBuffer = LocationsBuffer(5000)

    private val rawFlpBuffer: LocationsBuffer = LocationsBuffer(5000)

    /**
     * updateFinRegion sends a request only when SharedRepository.routeId differs from this.
     */
    private var lastRouteId: String = ""

    /**
     * The CHECK_LOG_UPLOAD event fires every 5 * 120 = 600 flowable emissions, while
     * CHECK_REMAIN_LOG_UPLOAD fires every 120.
     */
    private val logUploadMultiplier: Int = 5

    /**
     * Entry happens when a fix is within the threshold of any pattern's start point, and exit
     * happens when the fix leaves the padded box of the current pattern or no pattern has matched.
     */
    private fun checkFinRegion() {
        // Because && binds tighter than ||, a gps or fused fix must be valid, but a fin fix is
        // accepted whether or not it is valid; any other provider skips the check entirely.
        val kmLocation = if ((SharedRepository.sharedOutLoc.get().provider == "gps" || SharedRepository.sharedOutLoc.get().provider == "fused") && SharedRepository.sharedOutLoc.get().isValid || SharedRepository.sharedOutLoc.get().provider == "fin") KMLocation2D(SharedRepository.sharedOutLoc.get()) else null
        if (kmLocation != null) {
            for (i in finRegionPatternList.indices) {
                val pattern = finRegionPatternList[i]
                if (kmLocation.distance2DTo(pattern.startX, pattern.startY) < finRegionThreshold) {
                    SharedRepository.isFinRegion.set(true)
                    if (!inFinRegion) {
                        inFinRegion = true
                        kmStatusPublisher.onNext(KMStatus.FIN_REGION_IN)
                        FinRepository.isCarConnectionMatching = false
                        if (!KMLocationManager.useSandbox) lteDataSource.start()
                        LocationSDK.sendLog("C13, fin region IN!!!")
                    }
                    // The loop does not stop at the first match, so when several start points are
                    // in range the highest matching index wins.
                    currentRegionIndex = i
                }
            }
            // the pattern list may have been replaced by a shorter one
            if (currentRegionIndex >= finRegionPatternList.size) {
                SharedRepository.isFinRegion.set(false)
                exitFinRegion()
                return
            }
            if (currentRegionIndex > -1) {
                // The box is widened by the threshold on each side; with maxX 500 and threshold
                // 100, a fix at x = 650 exceeds 600 and triggers exit.
                if (finRegionPatternList[currentRegionIndex].maxX + finRegionThreshold < kmLocation.x ||
                    finRegionPatternList[currentRegionIndex].minX - finRegionThreshold > kmLocation.x ||
                    finRegionPatternList[currentRegionIndex].maxY + finRegionThreshold < kmLocation.y ||
                    finRegionPatternList[currentRegionIndex].minY - finRegionThreshold > kmLocation.y
                ) {
                    currentRegionIndex = -1
                    SharedRepository.isFinRegion.set(false)
                    exitFinRegion()
                }
            } else {
                // No pattern has matched, so the flag is cleared; exitFinRegion only acts if
                // inFinRegion was set.
                SharedRepository.isFinRegion.set(false)
                exitFinRegion()
            }
        }
    }

    private fun resetFinRegion() {
        SharedRepository.isFinRegion.set(false)
    }

    fun startFinRegionChecker() {
        // Each emission is observed on the main location executor and checked 100 ms later; on
        // error the fin flag is cleared and the error logged, and on completion the flag is reset.
        intervalDataSource.getRawDataFlowable()
            .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnComplete { resetFinRegion() }
            .delay(100, TimeUnit.MILLISECONDS)
            .subscribe({ checkFinRegion() }, {
                SharedRepository.isFinRegion.set(false)
                ErrorLogger.log(it, StringBuilder("E04, startFinRegionChecker error "), LocationSDK)
            })
    }

    fun checkIndoorRegionByRawData() {
        val now = System.currentTimeMillis()
        // runs at most every 2 seconds, and only once indoor regions have been loaded
        if (now - lastIndoorUpdateTime < 2000 || lastIndoorUpdateTime == 0L) {
            return
        }
        // Only fixes whose provider is gps or fused are used; any other provider leaves that
        // source null for this run.
        val gpsLocation: KMLocation2D? = if (SharedRepository.sharedRawGpsLoc.get().provider == "gps") KMLocation2D(SharedRepository.sharedRawGpsLoc.get()) else null
        val flpLocation: KMLocation2D? = if (SharedRepository.sharedRawFlpLoc.get().provider == "fused") KMLocation2D(SharedRepository.sharedRawFlpLoc.get()) else null
        val current = System.currentTimeMillis()
        if (gpsLocation != null) {
            rawGpsBuffer.addToBuffer(gpsLocation)
        }
        // Both buffers are refreshed with the same timestamp whether or not a new fix was added to
        // them.
        rawGpsBuffer.refreshDataBuffer(current)
        if (flpLocation != null) {
            rawFlpBuffer.addToBuffer(flpLocation)
        }
        rawFlpBuffer.refreshDataBuffer(current)
        if (flpLocation != null) {
            // Entry is tested only with the fused fix, converted with WGS84ToKATEC before it is
            // compared against the region x/y coordinates.
            val kmLocation = KNKATEC.WGS84ToKATEC(flpLocation.longitude, flpLocation.latitude)
            for (regions in indoorRegionList) {
                val polygons = arrayListOf<PointD>()
                regions.coordinates?.forEach {
                    polygons.add(PointD(it.x, it.y))
                }
                if (PolygonDetector.isPointInsidePolygon(kmLocation, polygons)) {
                    // If several polygons contain the fix, each match restarts the source, and the
                    // last matching region's id is the one left set.
                    indoorDataSource.setRegionId(regions.regionId)
                    indoorDataSource.start()
                    SharedRepository.isIndoorRegion.set(true)
                    if (!inIndoorRegion) {
                        inIndoorRegion = true
                        kmStatusPublisher.onNext(KMStatus.INDOOR_REGION_IN)
                        LocationSDK.sendLog("C15, indoor region IN!!!")
                    }
                }
            }
        }
        // The exit decision uses the GPS buffer when it holds any fix and falls back to the fused
        // buffer otherwise.
        if (rawGpsBuffer.size() != 0) {
            checkIndoorRegionExit(rawGpsBuffer)
        } else {
            checkIndoorRegionExit(rawFlpBuffer)
        }
        // Stamped after the run, so the 2-second gate counts from the end of this check.
        lastIndoorUpdateTime = System.currentTimeMillis()
    }

    /**
     * Fetches the region list, then makes one provider request per region, and keeps a region only
     * when its provider response has zones.
     */
    fun requestIndoorRegions() {
        val request = IndoorRegionRequest(
            transId = SharedRepository.transId,
            userId = SharedRepository.userId,
            driveId = SharedRepository.driveId,
            configVersion = SharedRepository.config.version,
            carConnected = if (KMLocationManager.isCarConnected) 1 else 0,
            deviceInfo = LocationSDK.deviceInfo
        )
        // Traffic is counted as the length of the request's string form, and it is counted again
        // for every per-region provider request.
        gatewayDataSource.addUploadSize(request.toString().length)
        gatewayDataSource.gatewayApi?.getIndoorRegionV3(request)?.apply {
            subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                .subscribe({ entry ->
                    gatewayDataSource.addDownloadSize(entry.toString().length)
                    if (entry.code() == Http.OK) {
                        entry.body()?.regions?.forEach { region ->
                            gatewayDataSource.addUploadSize(request.toString().length)
                            gatewayDataSource.gatewayApi?.getIndoorRegionProvider(region.regionId, request)
                                ?.apply {
                                    onBackpressureBuffer()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                                        .subscribe({
                                            gatewayDataSource.addDownloadSize(it.toString().length)
                                            if (it.body()?.zones.isNullOrEmpty().not()) {
                                                indoorRegionList.add(region)
                                                indoorProviderList.addAll(it.body()?.indoorRegionProviders!!)
                                                // Setting this enables checkIndoorRegionByRawData,
                                                // whose first run then waits for the 2-second gate.
                                                lastIndoorUpdateTime = System.currentTimeMillis()
                                                indoorDataSource.setUserId(SharedRepository.driveId)
                                                indoorDataSource.setSandboxFlag(KMLocationManager.useSandbox)
                                            }
                                        }, { error ->
                                            kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                                            ErrorLogger.log(error, StringBuilder("E06, getIndoorRegionProvider error "), LocationSDK)
                                        })
                                }
                        }
                    } else if (entry.code() == Http.UNAUTHORIZED) {
                        // Clearing the API makes every later gatewayApi?. call in this class a
                        // no-op.
                        gatewayDataSource.gatewayApi = null
                    }
                }, { error ->
                    kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                    ErrorLogger.log(error, StringBuilder("E05, getIndoorRegionV3 error "), LocationSDK)
                })
        }
    }

    fun startLogUploadChecker() {
        // Both counters are captured by their own subscription to the same flowable and are reset
        // by the subscriber once the event is emitted.
        var intervalCount = 0

        var reaminCount = 0

        intervalDataSource.getRawDataFlowable()
            .observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
            .doOnNext {
                intervalCount++
            }
            .filter {
                // The filter passes on the 600th emission; the subscriber then resets the count,
                // so the next event comes 600 emissions later.
                intervalCount >= logUploadMultiplier * 120
            }.subscribe({
                kmStatusPublisher.onNext(KMStatus.CHECK_LOG_UPLOAD)
                intervalCount = 0
            }, {
                ErrorLogger.log(it, StringBuilder("E08, startLogUploadChecker1 error "), LocationSDK)
            })

        intervalDataSource.getRawDataFlowable()
            .observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
            .doOnNext {
                reaminCount++
            }
            .filter {
                reaminCount >= 120
            }.subscribe({
                kmStatusPublisher.onNext(KMStatus.CHECK_REMAIN_LOG_UPLOAD)
                reaminCount = 0
            }, {
                ErrorLogger.log(it, StringBuilder("E09, startLogUploadChecker2 error "), LocationSDK)
            })
    }

    fun startChecker() {
        // Each checker is started only when its config switch is on; indoor also needs
        // useIndoorLocation in the manager's config.
        if (SharedRepository.config.functionEnable.fin == 1) {
            startFinRegionChecker()
        }
        if (SharedRepository.config.functionEnable.indoor == 1 && KMLocationManager.kmConfig?.feature?.useIndoorLocation == true) {
            requestIndoorRegions()
        }
        if (SharedRepository.config.functionEnable.logUploadPolicy.enable) {
            startLogUploadChecker()
        }
    }

    fun updateFinRegion() {
        // The route id is recorded before the request is sent, so each new route id triggers one
        // request whether the response succeeds or not; an empty transId or routeId sends nothing.
        if (SharedRepository.routeId != lastRouteId && SharedRepository.transId != "" && SharedRepository.routeId != "") {
            lastRouteId = SharedRepository.routeId
            val request = FinRegionRequest(
                transId = SharedRepository.transId,
                userId = SharedRepository.userId,
                driveId = SharedRepository.driveId,
                routeId = SharedRepository.routeId,
                configVersion = SharedRepository.config.version,
                carConnected = if (KMLocationManager.isCarConnected) 1 else 0,
                deviceInfo = LocationSDK.deviceInfo
            )
            LocationSDK.sendLog("C11, fin region request $request")
            gatewayDataSource.addUploadSize(request.toString().length)
            gatewayDataSource.gatewayApi?.getFinRegion(request)?.apply {
                subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                    .subscribe({
                        gatewayDataSource.addDownloadSize(it.toString().length)
                        if (it.code() == Http.OK) {
                            it.body()?.patternInfoList?.also {
                                LocationSDK.sendLog("C12, fin region response $it")
                                // Clearing and refilling happen inside one lock on the list
                                // object.
                                synchronized(finRegionPatternList) {
                                    finRegionPatternList.clear()
                                    finRegionPatternList.addAll(it)
                                }
                            }
                        } else if (it.code() == Http.UNAUTHORIZED) {
                            gatewayDataSource.gatewayApi = null
                        }
                    }, {
                        kmStatusPublisher.onNext(KMStatus.NETWORK_FAILURE)
                        ErrorLogger.log(it, StringBuilder("E02, getFinRegion error "), LocationSDK)
                    })
            }
        }
    }

    /**
     * The check on inFinRegion lets this be called on every check; the OUT event and the LTE stop
     * happen only on the transition.
     */
    fun exitFinRegion() {
        if (inFinRegion) {
            inFinRegion = false
            kmStatusPublisher.onNext(KMStatus.FIN_REGION_OUT)
            FinRepository.isCarConnectionMatching = false
            if (!KMLocationManager.useSandbox) lteDataSource.stop()
            LocationSDK.sendLog("C14, fin region OUT!!!")
        }
    }

    /**
     * Counts, for every buffered fix and every region, the pairs where the fix lies outside and
     * its accuracy is below stopAccuracyThreshold. With two regions, one accurate fix outside both
     * adds 2. The counter lastLocationIn is set if the newest fix lies inside any region.
     */
    fun checkIndoorRegionExit(buffer: LocationsBuffer) {
        var outCount = 0
        var lastLocationIn = 0
        if (buffer.buffer.isNotEmpty()) {
            val lastIndex = buffer.buffer.lastIndex
            for ((index, loc) in buffer.buffer.withIndex()) {
                val kmLocation = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
                for (regions in indoorRegionList) {
                    val polygons = arrayListOf<PointD>()
                    regions.coordinates?.forEach {
                        polygons.add(PointD(it.x, it.y))
                    }
                    val isIn = PolygonDetector.isPointInsidePolygon(kmLocation, polygons)
                    if (index == lastIndex && isIn) {
                        lastLocationIn = 1
                    }
                    if (isIn.not() && loc.accuracy < SharedRepository.config.indoorConfig.stopAccuracyThreshold) {
                        outCount++
                    }
                }
            }
            // leave only after enough accurate fixes outside and the latest fix not inside
            if (outCount >= 3 && lastLocationIn == 0) {
                // The data source is stopped and the flag cleared on every qualifying call; the
                // OUT event fires only on the transition.
                indoorDataSource.stop()
                SharedRepository.isIndoorRegion.set(false)
                if (inIndoorRegion) {
                    inIndoorRegion = false
                    kmStatusPublisher.onNext(KMStatus.INDOOR_REGION_OUT)
                    LocationSDK.sendLog("C16, indoor region OUT!!!")
                }
            }
        }
    }
}
