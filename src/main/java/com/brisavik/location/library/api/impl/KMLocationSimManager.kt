/*
 * Replays recorded location data as if it were live. setSimulation fetches records through a
 * SimulationRepository, merges them and sorts them by msTime, then builds a Flowable that re-emits
 * each item after the recorded gap from the previous item, divided by playSpeed. play() subscribes
 * to that Flowable through the vehicle repository, and also to connectionFlowable, and forwards
 * each KMLocation to the KMLocationSimListener. Status events such as READY_DATA reach the same
 * listener. initialize must run before setSimulation, because initialize creates
 * simulationRepository.
 */
package com.brisavik.location.library.api.impl

import android.location.GnssStatus
import android.os.Build
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocationSimListener
import com.brisavik.location.library.api.KMSimDataSource
import com.brisavik.location.library.api.KMSimStatus
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo
import com.brisavik.location.library.datalayer.datasource.remote.impl.SimulationDataSource
import com.brisavik.location.library.datalayer.repository.remote.impl.SimulationRepository
import com.brisavik.location.library.datalayer.repository.remote.model.AlgoEntity
import com.brisavik.location.library.datalayer.repository.remote.model.GNSSEntity
import com.brisavik.location.library.datalayer.repository.remote.model.GPSEntity
import com.brisavik.location.sdk.logging.ErrorLogger
import com.brisavik.location.sdk.logging.GpsLocationStream
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.toFlowable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Single instance reached through the companion's instance; it inherits vehicleRepository, the
 * shared config and the update settings from KMLocationManager.
 */
class KMLocationSimManager : KMLocationManager() {
    private var listener: KMLocationSimListener? = null

    private lateinit var simulationDataSource: SimulationDataSource
    private lateinit var simulationRepository: SimulationRepository

    /**
     * Each setSimulation call replaces this once data arrives; while it is null, play emits
     * nothing from it.
     */
    private var simulationFlowable: Flowable<Any>? = null
    /**
     * Set from outside this class; play subscribes to it separately from simulationFlowable, so
     * both can feed the listener at the same time.
     */
    internal var connectionFlowable: Flowable<KMLocation>? = null
    /**
     * Epoch milliseconds; TENTH2 records at or before this time are dropped, so the default of
     * zero keeps every record with a positive msTime.
     */
    private var playStartTime = 0L

    /**
     * Holds the status subscription for the manager's lifetime, while playDisposables holds
     * playback subscriptions that each play call clears.
     */
    private val disposables = CompositeDisposable()
    private val playDisposables = CompositeDisposable()
    private val maxPlaySpeed = 4.0
    private val minPlaySpeed = 0.1

    /**
     * Divisor for recorded gaps; it is read as each item is delayed, so a change applies to items
     * not yet scheduled.
     */
    internal var playSpeed = 1.0

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so the first access from any thread creates
         * exactly one manager.
         */
        private val lazyInstance = lazy { KMLocationSimManager() }

        internal val instance by lazyInstance
    }

    override fun initDataSources() {
        super.initDataSources()
        // sim
        simulationDataSource = SimulationDataSource()
        DataSource.simulationFlag = true
    }

    internal fun initialize(kmLocationListener: KMLocationSimListener, kmConfig: KMConfig) {
        listener = kmLocationListener
        KMLocationManager.kmConfig = kmConfig
        KMLocationManager.kmConfig?.dev?.let { consolePrint = it.consolePrint }
        KMLocationManager.kmConfig?.algorithm?.let { updateInterval = it.updateInterval }

        KMLocationManager.kmConfig?.auth?.setListener(this)
        // Replaces the process-wide RxJava error handler: every error is logged, undeliverable and
        // backpressure errors are dropped, and all others go to the current thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { e: Throwable? ->
            ErrorLogger.log(e, StringBuilder("E00, "), LocationSDK)
            if (e is UndeliverableException || e is MissingBackpressureException) {
                return@setErrorHandler
            }
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
        }


        // Order matters: initDataSources creates simulationDataSource, which subscribeSimStatus
        // then wraps in simulationRepository.
        initDataSources()
        subscribeVehicleRepository()
        subscribeGatewayRepository()
        setupRepositories()
        subscribeSimStatus()
    }

    override fun sendExternalIndoorLog(code: Int, logMsg: String) {
    }

    private fun subscribeSimStatus() {
        simulationRepository = SimulationRepository(simulationDataSource)
        disposables.add(
            simulationRepository.getKMSimStatusFlowable().subscribe {
                onGetKMSimStatus(it)
            }
        )
    }

    fun play() {
        // Clearing first cancels any earlier playback, so repeated play calls do not stack
        // streams; each new subscription replays the cold Flowable from its first item.
        playDisposables.clear()
        simulationFlowable?.let { flowable ->
            LocationSDK.sendLog("S03, play simulation! $vehicleRepository")
            vehicleRepository?.let {
                // If vehicleRepository is null, or this returns null, nothing from the simulation
                // plays.
                it.getKMLocationSimFlowable(flowable)?.subscribe { l ->
                    onGetKMSimLocationSuccess(l)
                }?.let { d -> playDisposables.add(d) }
            }
        }

        connectionFlowable?.let { flowable ->
            LocationSDK.sendLog("S03, play connection simulation!")
            playDisposables.add(flowable.subscribe { l ->
                onGetKMSimLocationSuccess(l)
            })
        }
    }

    fun resume() {

    }

    fun stop() {
    }

    fun pause() {
    }

    /**
     * clear rather than dispose leaves both containers usable if the manager is set up again.
     */
    override fun release() {
        super.release()
        playDisposables.clear()
        disposables.clear()
    }

    /**
     * Clamps to the range 0.1 to 4.0. For example, 8.0 becomes 4.0, and 0 or -1 becomes 0.1, while
     * 2.5 is kept. NaN fails every test, so playSpeed stays unchanged.
     */
    fun setPlaySpeed(speed: Double) {
        if (speed > 0 && speed <= maxPlaySpeed) {
            playSpeed = speed
        } else if (speed <= 0) {
            playSpeed = minPlaySpeed
        } else if (speed > maxPlaySpeed) {
            playSpeed = maxPlaySpeed
        }
    }

    /**
     * The TENTH2 filter reads this inside the data callback, so set it before setSimulation's data
     * arrives.
     */
    fun setPlayStartTime(date: Date) {
        playStartTime = date.time
    }

    fun setSimulation(day: String,
                      reqId: String,
                      source: KMSimDataSource,
                      filter: KMFilter = KMFilter.VEHICLE,
                      simType: String = "fin"
    ) {
        // Loading is asynchronous: each branch finishes in a repository callback that reports
        // READY_DATA. Only TENTH2 and TRIP build simulationFlowable, and sources that match no
        // branch are ignored.
        LocationSDK.sendLog("S01, set simulation $reqId $source $filter $simType")
        when (source) {
            KMSimDataSource.TENTH2, KMSimDataSource.TENTH2_SBX -> {
                // Algorithm and GNSS records share one timeline; the casts assume that every item
                // that is not an AlgoEntity is a GNSSEntity.
                simulationRepository.getSimulationData(day, reqId, source.source, listOf("algorithm", "gnss")) { algoList, gnssList ->
                    val list = (algoList + gnssList).sortedBy {
                        if (it is AlgoEntity) {
                            it.msTime
                        } else {
                            (it as GNSSEntity).msTime
                        }
                    }.filter {
                        // The strict > drops a record stamped exactly at playStartTime, so the
                        // later >= checks in map hold for every record that gets through.
                        if (it is AlgoEntity) {
                            it.msTime > playStartTime
                        } else {
                            (it as GNSSEntity).msTime > playStartTime
                        }
                    }

                    // Shared by concatMap and map. concatMap waits for each inner stream to
                    // finish, and map updates this on emission, so item n's delay uses item n-1's
                    // time. At speed 2.0, records at 1000 and 1600 are separated by (1600-1000)/2
                    // = 300 ms.
                    var prevMsTime = 0L

                    simulationFlowable = list.toFlowable()
                        .concatMap { l: Any ->
                            val msTime = if (l is AlgoEntity) {
                                l.msTime
                            } else {
                                (l as GNSSEntity).msTime
                            }

                            // Zero marks the first item, which is emitted without delay.
                            return@concatMap if (prevMsTime != 0L) {
                                val delay = (msTime - prevMsTime) / playSpeed
                                Flowable.just(l).observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                                    .delay(delay.toLong(),
                                        TimeUnit.MILLISECONDS)
                            } else {
                                Flowable.just(l).observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                            }
                        }
                        .map { l ->
                            if (l is AlgoEntity) {
                                prevMsTime = l.msTime
                                if (l.msTime >= playStartTime) {
                                    // Records whose provider lacks "fin" become a KMLocation for
                                    // the listener. "fin" records go to finResponseUpdate, and the
                                    // raw AlgoEntity continues downstream.
                                    if (!l.provider.contains("fin")) {
                                        return@map generateKmLocationFromAlgoEntity(l)
                                    }
                                    vehicleRepository?.let { vehicleRepository ->
                                        vehicleRepository.finResponseUpdate(generateKmLocationFromAlgoEntity(l))
                                        return@map l
                                    }
                                }
                            } else if (l is GNSSEntity) {
                                prevMsTime = l.msTime
                                // GnssStatus.Builder needs API 30. On older devices, GNSS records
                                // pass through unchanged as GNSSEntity.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (l.msTime >= playStartTime) {
                                        val gnssStatusBuilder = GnssStatus.Builder()
                                        // The true flags mark ephemeris, almanac, carrier
                                        // frequency and baseband C/N0 as available for every
                                        // satellite; a null satelliteInfos gives an empty status.
                                        l.satelliteInfos?.forEach { satellite ->
                                            gnssStatusBuilder.addSatellite(
                                                satellite.constellationType,
                                                satellite.svid,
                                                satellite.cn0DbHz.toFloat(),
                                                satellite.elevationDegrees.toFloat(),
                                                satellite.azimuthDegrees.toFloat(),
                                                true,
                                                true,
                                                satellite.usedInFix,
                                                true,
                                                satellite.carrierFrequencyHz.toFloat(),
                                                true,
                                                satellite.baseBandCn0DbHz.toFloat())
                                        }
                                        return@map GnssInfo(l.msTime, gnssStatusBuilder.build())
                                    }
                                }
                            }

                            return@map l
                        }
                    // The records are already loaded at this point, but timing only starts when
                    // play subscribes.
                    onGetKMSimStatus(KMSimStatus.READY_DATA)
                }
            }

            KMSimDataSource.TRIP -> {
                simulationRepository.getSimulationDataTrip(day, reqId, source.source, listOf("gps", "flp")) { gpsList, fpxList ->

                    val msTimeList = mutableListOf<Long>()
                    // Only the first item of each list gives the start. A last item counts only in
                    // lists of two or more. With gps spanning 10_200 to 15_700 and flp spanning
                    // 10_050 to 15_900, the bounds are 10_050 and 15_900.
                    msTimeList.addAll(if (gpsList.isNotEmpty()) listOf(gpsList.first().msTime) else mutableListOf())
                    msTimeList.addAll(if (fpxList.isNotEmpty()) listOf(fpxList.first().msTime) else mutableListOf())

                    val lastMsTimeList = mutableListOf<Long>()
                    lastMsTimeList.addAll(if (gpsList.size > 1) listOf(gpsList.last().msTime) else mutableListOf())
                    lastMsTimeList.addAll(if (fpxList.size > 1) listOf(fpxList.last().msTime) else mutableListOf())

                    val minMsTime = msTimeList.minOrNull()
                    val maxMsTime = lastMsTimeList.maxOrNull()
                    // If either bound is missing, no interval fillers are added.
                    val intervalGps = if (minMsTime != null && maxMsTime != null) {
                        generateIntervalsGPSEntity(minMsTime, maxMsTime)
                    } else {
                        mutableListOf<GPSEntity>()
                    }

                    val unionAndGenerateGps = (gpsList + fpxList + intervalGps)
                    // sortedBy is stable, so records with equal msTime keep the order gps, flp,
                    // interval.
                    val listSortedByMsTime = unionAndGenerateGps.sortedBy { it.msTime }

                    var prevMsTime = 0L

                    // The map runs before concatMap, so the delays use
                    // measurementUpdateSystemTime, which generateKmLocationFrom copies from
                    // msTime.
                    simulationFlowable = listSortedByMsTime.toFlowable()
                        .map { generateKmLocationFrom(it) }
                        .concatMap { l ->
                            val msTime = l.measurementUpdateSystemTime

                            return@concatMap if (prevMsTime != 0L) {
                                val delay = (msTime - prevMsTime) / playSpeed
                                Flowable.just(l).observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor)).delay(delay.toLong(), TimeUnit.MILLISECONDS)
                            } else {
                                Flowable.just(l).observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                            }
                        }
                        .map { p ->
                            prevMsTime = p.measurementUpdateSystemTime
                            return@map p
                        }
                    onGetKMSimStatus(KMSimStatus.READY_DATA)
                }
            }
            KMSimDataSource.CONNECTION -> {
                // The stream receives the loaded data by invocation, and READY_DATA is sent after
                // the call returns.
                val stream = GpsLocationStream(this)
                simulationRepository.getSimulationDataConnection(day, reqId, source.source, listOf("gps")) {
                    stream(it)
                    onGetKMSimStatus(KMSimStatus.READY_DATA)
                }
            }
            else -> {
            }
        }
    }

    private fun onGetKMSimStatus(status: KMSimStatus) {
        listener?.onKMLocationSimEvent(status, "")
    }

    private fun onGetKMSimLocationSuccess(location: KMLocation) {
        LocationSDK.sendLog("SB01, $location")
        listener?.onKMLocationSimChanged(location)
    }

    private fun generateIntervalsGPSEntity(msTimeStart: Long, msTimeEnd: Long): MutableList<GPSEntity> {
        // Bounds are widened to whole seconds and stepped every 500 ms, with the end excluded. For
        // 10_050 and 15_900, that gives 10_000, 10_500, …, 15_500: 12 fillers. Each filler sets
        // only its times and provider, and every other field keeps its GPSEntity default.
        val startTime = floor(msTimeStart.div(1000.0)).times(1000).toLong()
        val endTime = ceil(msTimeEnd.div(1000.0)).times(1000).toLong()
        val result = mutableListOf<GPSEntity>()

        (startTime until endTime step 500).forEach { timestamp ->
            val gps = GPSEntity()
            gps.gpsTime = timestamp
            gps.msTime = timestamp
            gps.provider = "interval"
            result.add(gps)
        }

        return result
    }

    internal fun generateKmLocationFrom(gpsEntity: GPSEntity): KMLocation {
        val kmLocation = KMLocation("none")
        kmLocation.filter = KMFilter.VEHICLE
        kmLocation.latitude = gpsEntity.latitude
        kmLocation.longitude = gpsEntity.longitude
        kmLocation.time = gpsEntity.gpsTime
        // Recorded speed is in km/h, so 72 becomes 20 m/s.
        kmLocation.speed = gpsEntity.speed.toFloat().div(3.6f) // m/s unit
        kmLocation.bearing = gpsEntity.bearing.toFloat()
        kmLocation.accuracy = gpsEntity.accuracy.toFloat()
        kmLocation.altitude = gpsEntity.altitude
        // Upper-case provider names map to lower-case location providers, FLP and FUSED both
        // become "fused", and any other value passes through unchanged.
        kmLocation.provider = when (gpsEntity.provider) {
            "INDOOR" -> "indoor"
            "FIN" -> "fin"
            "FLP" -> "fused"
            "GPS" -> "gps"
            "FUSED" -> "fused"
            else -> gpsEntity.provider
        }
        kmLocation.measurementUpdateSystemTime = gpsEntity.msTime
        kmLocation.latestMeasuredTime = kmLocation.time
        return kmLocation
    }

    private fun generateKmLocationFromAlgoEntity(algoEntity: AlgoEntity): KMLocation {
        val kmLocation = KMLocation("none")
        kmLocation.time = algoEntity.gpsTime
        kmLocation.latitude = algoEntity.latitude
        kmLocation.longitude = algoEntity.longitude

        kmLocation.accuracy = algoEntity.accuracy.toFloat()
        kmLocation.provider = algoEntity.provider
        kmLocation.speed = algoEntity.speed.toFloat().div(3.6f) // m/s unit
        kmLocation.altitude = algoEntity.altitude
        kmLocation.bearing = algoEntity.bearing.toFloat()
        kmLocation.speedAccuracyMetersPerSecond = algoEntity.speedAccuracy.toFloat()
        kmLocation.verticalAccuracyMeters = algoEntity.verticalAccuracy.toFloat()
        kmLocation.bearingAccuracyDegrees = algoEntity.bearingAccuracy.toFloat()
        kmLocation.isValid = algoEntity.isValid
        kmLocation.filter = KMFilter.VEHICLE
        kmLocation.latestMeasuredTime = algoEntity.gpsTime
        kmLocation.estimatedTimeLag = algoEntity.estimatedTimeLag.toLong()
        // Playback timing and filtering use this field.
        kmLocation.measurementUpdateSystemTime = algoEntity.msTime

        // The provider is not mapped here, so indoor details are attached only when the recorded
        // provider is exactly "indoor".
        if (kmLocation.provider == "indoor") {
            kmLocation.indoorLocInfo = KMLocation.IndoorLocInfo().apply {
                floorDisplayName = algoEntity.floorDisplayName
                parkingLotId = algoEntity.parkingLotId
                sourceCode = algoEntity.sourceCode
                phase = algoEntity.phase.toInt()
                isIndoor = algoEntity.isIndoor
                mode = algoEntity.mode
                velocity = algoEntity.velocity
                x = algoEntity.x
                y = algoEntity.y
                scc = algoEntity.scc
                scr = algoEntity.scr
                absoluteHeading = algoEntity.absoluteHeading
            }
        }

        return kmLocation
    }
}
