/*
 * Coordinates the location engine: it builds the local and remote data sources from the supplied
 * configuration, wires repositories on top of them, and relays their RxJava streams to the
 * registered listeners. The initialize call stores the config, restores the last saved location,
 * then runs initDataSources, subscribeVehicleRepository, subscribeGatewayRepository and
 * setupRepositories in that order, because the later steps cast entries of the dataSources map and
 * reuse gatewayDataSource. Status and abnormal events from every source and repository funnel into
 * handleKmStatus and onGetAbnormal, and a CONFIG_SUCCESS status drives notifyInitResult, which
 * starts the feature repositories and the timer checker. Process-wide flags live in the companion
 * object, and each group of subscriptions has its own CompositeDisposable so release can tear them
 * all down.
 */
package com.brisavik.location.library.api.impl

import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.api.Status
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMAuthValueListener
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMFeatureAvailability
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocationListener
import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.KMRapidChangedEvent
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.DataSourceType
import com.brisavik.location.library.datalayer.datasource.external.ExternalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.ActivityTransitionDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.FlpDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.ImuDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IndoorDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.LteDataSource
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo
import com.brisavik.location.library.datalayer.datasource.local.model.SensorData
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.repository.database.impl.LogRepository
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.database.impl.TimerRepository
import com.brisavik.location.library.datalayer.repository.database.impl.UploadRepository
import com.brisavik.location.library.datalayer.repository.feature.impl.MotionActivityRepository
import com.brisavik.location.library.datalayer.repository.feature.impl.MovementStatusRepository
import com.brisavik.location.library.datalayer.repository.feature.impl.RapidChangeRepository
import com.brisavik.location.library.datalayer.repository.location.impl.VehicleRepository
import com.brisavik.location.library.datalayer.repository.remote.impl.GatewayRepository
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Implements KMAuthValueListener so the auth object in the config can push refreshed tokens
 * through onAuthTokenChanged; it is open so initDataSources, release and sendExternalIndoorLog can
 * be overridden.
 */
open class KMLocationManager(): KMAuthValueListener {

    /**
     * Process-wide state shared with the rest of the library through internal visibility; it
     * outlives any single manager object.
     */
    companion object {
        internal var isBackground = false
        /**
         * Guards startLocationManager and stopLocationManager so repeated calls do not start
         * sources or add subscriptions twice.
         */
        internal var isRunning = false
        internal var isMock = false
        /**
         * Set from onAppBackgrounded; when false the sources were stopped on backgrounding, and
         * onAppForegrounded restarts them once and flips it back to true.
         */
        internal var needLocationUpdate: Boolean = true
        internal var isCarConnected: Boolean = false
        internal var checkAuthPos: Boolean = false
        internal var checkAuthPhysical: Boolean = false
        /**
         * Null until initialize runs; the location callback reports GPS_BEFORE_CONFIG when fixes
         * arrive while it is still null.
         */
        internal var kmConfig: KMConfig? = null
        /**
         * Recomputed in initDataSources from the dev flags, so this default only holds before
         * initialization.
         */
        internal var phase: KMPhase = KMPhase.ALPHA
        internal var useSandbox: Boolean = false
        internal var consolePrint: Boolean = false
        /**
         * Milliseconds handed to IntervalDataSource when it is built; initialize overwrites it
         * from the algorithm config first, and later changes do not reach the already-built
         * source.
         */
        internal var updateInterval: Long = 500
        /**
         * Base URL of the gateway and simulation servers; null uses the phase's hosts. Tests point
         * it at this machine.
         */
        internal var serverUrl: String? = null

        /**
         * Both values are converted to UTF-8 bytes and used as key and IV when initialize decrypts
         * the saved last-location file.
         */
        internal val key = "a123b456c789d000"
        internal val iv = "e000f987g654h321"

        /**
         * Created on first access and then reused.
         */
        internal val instance: KMLocationManager by lazy { KMLocationManager() }

    }

    /**
     * Primary listener from initialize; it alone receives raw fixes, status, motion and
     * rapid-change callbacks, and fused locations only trigger the shared, gateway and timer
     * updates while it is set.
     */
    private var locationListener: KMLocationListener? = null
    /**
     * Extra listeners from addSubListener; they receive fused locations only, before the primary
     * listener.
     */
    private val listeners = arrayListOf<KMLocationListener>()

    // DataSource
    private lateinit var gatewayDataSource: GatewayDataSource
    private var externalDataSource: ExternalDataSource? = null
    /**
     * Filled by initDataSources; most accessors below cast entries with as, so calling them before
     * initialization throws on the cast.
     */
    private val dataSources = hashMapOf<DataSourceType, DataSource<*, *>>()
    /**
     * Holds subscriptions made by startDataSources; stopDataSourcesAsync clears it so a later
     * start can add fresh ones.
     */
    private val dataSourceDisposables = CompositeDisposable()

    // Repository
    private var gatewayRepository: GatewayRepository? = null
    internal var vehicleRepository: VehicleRepository? = null

    private var logRepository: LogRepository? = null
    private val logDisposables = CompositeDisposable()

    private var rapidChangeRepository: RapidChangeRepository? = null
    private var motionActivityRepository: MotionActivityRepository? = null
    private var movementStatusRepository: MovementStatusRepository? = null
    private val featureDisposables = CompositeDisposable()

    private var sharedRepository: SharedRepository? = null
    private var uploadRepository: UploadRepository? = null
    private var timerRepository: TimerRepository? = null
    /**
     * Status and abnormal subscriptions made in setupRepositories.
     */
    private val repositoryDisposables = CompositeDisposable()

    /**
     * Subscriptions to the vehicle repository's fused location, status and abnormal streams.
     */
    private val vehicleDisposables = CompositeDisposable()
    private val gatewayDisposables = CompositeDisposable()

    open fun initDataSources() {
        dataSources[DataSourceType.GPS] = GpsDataSource()
        dataSources[DataSourceType.FLP] = FlpDataSource()
        dataSources[DataSourceType.LTE] = LteDataSource()
        dataSources[DataSourceType.IMU] = ImuDataSource()
        // The interval is read once here, so updateInterval must be set before this runs.
        dataSources[DataSourceType.INTERVAL] = IntervalDataSource(updateInterval)
        dataSources[DataSourceType.INDOOR] = IndoorDataSource()
        dataSources[DataSourceType.ACTIVITY_TRANSITION] = ActivityTransitionDataSource()

        val authToken = kmConfig?.auth?.authToken
        // Built as serviceId-appId; if auth or either field is null, Kotlin's toString gives the
        // text null in that slot, e.g. null-null.
        val authString =
            kmConfig?.auth?.serviceId.toString() + '-' + kmConfig?.auth?.appId.toString()

        // useSandbox selects SANDBOX, otherwise PRODUCTION, and the alpha flag then overrides
        // both; for example useSandbox=false with alpha=true yields ALPHA, which still counts as
        // sandbox below.
        phase = if (kmConfig?.dev?.useSandbox == true) {
            KMPhase.SANDBOX
        } else {
            KMPhase.PRODUCTION
        }

        if (kmConfig?.dev?.alpha == true) {
            phase = KMPhase.ALPHA
        }
        // True for both SANDBOX and ALPHA; it gates LTE start, position logging and log capture
        // elsewhere in this class.
        useSandbox = (phase != KMPhase.PRODUCTION)

        LocationSDK.sendLog("A07, useSandbox:$useSandbox")

        // Credentials set here are replaced later by onAuthTokenChanged when the token refreshes.
        gatewayDataSource = GatewayDataSource().apply {
            setAuth(authToken, authString)
        }

        // Receives fixes pushed through setExternalGps and is passed into the vehicle repository.
        externalDataSource = ExternalDataSource()
    }

    /**
     * Starts each source according to its own gate and subscribes to its streams; every added
     * disposable goes into dataSourceDisposables so stopDataSourcesAsync can drop them together.
     */
    fun startDataSources() {
        dataSources.forEach { (type, source) ->
            when (type) {
                DataSourceType.GPS -> {
                    // GPS raw fixes go to onGetRawLocationSuccess, and the delay until the first
                    // fix is recorded in the shared repository under the GPS type.
                    source.start()

                    dataSourceDisposables.add((source as GpsDataSource)
                        .getRawDataFlowable()
                        .subscribe { onGetRawLocationSuccess(it) })

                    dataSourceDisposables.add(source
                        .getFirstCallbackTimeFlowable()
                        .subscribe { sharedRepository?.updateIndoTimeToFirstCallback(it, type) })
                }
                // FLP raw fixes follow the same path as GPS, and its Play services Status results
                // go to onGetStatus.
                DataSourceType.FLP -> {
                    source.start()

                    dataSourceDisposables.add((source as FlpDataSource)
                        .getRawDataFlowable()
                        .subscribe { onGetRawLocationSuccess(it) })

                    dataSourceDisposables.add(source
                        .getStatusFlowable()
                        .subscribe { onGetStatus(it) })
                }
                DataSourceType.LTE -> {
                    // LTE runs only inside the fin region or outside production.
                    if (SharedRepository.isFinRegion.get() || useSandbox) {
                        source.start()
                    }
                }
                DataSourceType.INDOOR -> {
                    // Indoor starts only when the indoor-region flag is set, but its
                    // first-callback subscription is attached either way.
                    if (SharedRepository.isIndoorRegion.get()) {
                        source.start()
                    }

                    dataSourceDisposables.add(source
                        .getFirstCallbackTimeFlowable()
                        .subscribe { sharedRepository?.updateIndoTimeToFirstCallback(it, type) })
                }
                DataSourceType.INTERVAL -> {
                    source.start()
                }
                DataSourceType.IMU -> {
                    // IMU needs both the remote rapid-change switch and the local
                    // useRapidChangedEvent feature flag.
                    if (SharedRepository.config.functionEnable.rapidChangedDetection == true
                            && kmConfig?.feature?.useRapidChangedEvent == true) {
                        source.start()
                    }
                }
                DataSourceType.ACTIVITY_TRANSITION -> {
                    source.start()
                }
                else -> {}
            }

            // Status and abnormal streams are subscribed for every source, including ones left
            // unstarted by the gates above.
            dataSourceDisposables.add(source
                .getKMStatusFlowable()
                .subscribe { handleKmStatus(it) })

            dataSourceDisposables.add(source
                .getAbnormalFlowable()
                .subscribe { onGetAbnormal(it) })
        }

        // The gateway source is not in the map, so its status stream is subscribed separately.
        dataSourceDisposables.add(gatewayDataSource
            .getKMStatusFlowable()
            .subscribe { handleKmStatus(it) })
    }

    /**
     * Runs on an I/O thread and returns at once; inside, subscriptions are disposed before sources
     * are stopped so no callbacks arrive from a source mid-shutdown.
     */
    fun stopDataSourcesAsync() {
        Completable.fromAction {
            dataSourceDisposables.clear()

            for (data in dataSources) {
                data.value.stop()
            }
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Must run before starting; it sets the listener and config, restores the last location, then
     * builds sources and repositories in dependency order.
     */
    internal fun initialize(kmLocationListener: KMLocationListener, kmConfig: KMConfig) {
        this.locationListener = kmLocationListener
        Companion.kmConfig = kmConfig
        // consolePrint is changed only when a dev section is present.
        kmConfig.dev?.let { consolePrint = it.consolePrint }
        Companion.kmConfig?.algorithm?.let { updateInterval = it.updateInterval }
        // Registers this manager so token refreshes reach onAuthTokenChanged.
        Companion.kmConfig?.auth?.setListener(this)
        // Errors RxJava cannot deliver to a subscriber are printed instead of being rethrown on
        // the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { e -> e.printStackTrace() }

        // Restore the last known location from the encrypted file
        try {
            // The file holds comma-separated key=value pairs read by position: time, provider,
            // isValid, latitude, longitude, speed, bearing, accuracy. For example time=1000 at
            // index 0 yields 1000 as the fix time.
            val decrypted = LocationSDK.decrypt(
                LocationSDK.getKmLastLocFromFile(),
                key.toByteArray(Charsets.UTF_8),
                iv.toByteArray(Charsets.UTF_8)
            )

            // A null result skips restoration and leaves the shared last location as it was.
            decrypted?.let { data ->
                val splitDto = String(data, Charsets.UTF_8)
                    .trim()
                    .split(',')

                KMLocation("").apply {
                    time = splitDto[0]
                        .split("=")[1].toLong()

                    provider = splitDto[1]
                        .split("=")[1]

                    isValid = splitDto[2]
                        .split("=")[1].toBoolean()

                    latitude = splitDto[3]
                        .split("=")[1].toDouble()

                    longitude = splitDto[4]
                        .split("=")[1].toDouble()

                    speed = splitDto[5]
                        .split("=")[1].toFloat()

                    bearing = splitDto[6]
                        .split("=")[1].toFloat()

                    accuracy = splitDto[7]
                        .split("=")[1].toFloat()
                }.apply {
                    // Published so other repositories can read the last known fix before any new
                    // one arrives.
                    SharedRepository.sharedLastKmLoc.set(this)
                }
            }
        } catch (e: Exception) {
            // A missing field or bad number throws inside the parse and lands here, so
            // initialization continues without a restored location.
            e.printStackTrace()
        }

        // Vehicle and gateway repositories are built before setupRepositories, so sharedRepository
        // is still null while they subscribe and any status handled then skips its checkKmStatus
        // call.
        initDataSources()
        subscribeVehicleRepository()
        subscribeGatewayRepository()
        setupRepositories()
    }

    /**
     * Reads remote config and the indoor source's blacklist flag; INDOOR is true only when that
     * flag is known, indoor is enabled (value 1) and the device is not blacklisted, so an unknown
     * flag gives false.
     */
    fun isFeatureAvailable(kmFeatureAvailability: KMFeatureAvailability) = when(kmFeatureAvailability) {
        KMFeatureAvailability.INDOOR -> {
            (dataSources[DataSourceType.INDOOR] as IndoorDataSource).isBlacklistDevice != null
                    && SharedRepository.config.functionEnable.indoor == 1
                    && !(dataSources[DataSourceType.INDOOR] as IndoorDataSource).isBlacklistDevice!!
        }
        KMFeatureAvailability.FIN -> {
            SharedRepository.config.functionEnable.fin == 1
        }
        KMFeatureAvailability.RAPID_CHANGE -> {
            SharedRepository.config.functionEnable.rapidChangedDetection
        }
        KMFeatureAvailability.MOTION_ACTIVITY -> {
            SharedRepository.config.functionEnable.motionActivityDetection
        }
    }

    /**
     * Starts or stops FLP without touching its subscriptions, and does nothing if the map has no
     * FLP entry.
     */
    fun activateFusedLocationProvider(isActivated: Boolean) {
        if (isActivated) dataSources[DataSourceType.FLP]?.start()
        else dataSources[DataSourceType.FLP]?.stop()
    }

    fun activateGpsLocationManager(isActivated: Boolean) {
        if (isActivated) dataSources[DataSourceType.GPS]?.start()
        else dataSources[DataSourceType.GPS]?.stop()
    }

    /**
     * The gateway repository is also told about each added listener.
     */
    fun addSubListener(kmLocationListener: KMLocationListener) {
        listeners.add(kmLocationListener)
        gatewayRepository?.addSubListener()
    }

    /**
     * Wraps gatewayDataSource and routes its status and abnormal events into the shared handlers.
     */
    fun subscribeGatewayRepository() {
        gatewayRepository = GatewayRepository(gatewayDataSource).apply {
            this.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
                ?.let(gatewayDisposables::add)
            this.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
                ?.let(gatewayDisposables::add)
        }

        // A drive id is requested from the gateway configuration only when none is stored yet.
        if (SharedRepository.driveId == "") {
            gatewayRepository?.initDriveIdConfig()
        }
    }

    fun checkGPSSettingStatus() {
        (dataSources[DataSourceType.FLP] as FlpDataSource).getGPSSettingStatus(false)
    }

    /**
     * Fuses GPS, FLP, indoor, LTE, interval, gateway and external inputs into one location stream
     * and fans each fix out to listeners, repositories and, outside production, the position log.
     */
    fun subscribeVehicleRepository() {
        LocationSDK.sendLog("A06, setFilterType:${kmConfig?.algorithm?.filter}")

        vehicleRepository = VehicleRepository(
            dataSources[DataSourceType.GPS] as GpsDataSource,
            dataSources[DataSourceType.FLP] as FlpDataSource,
            dataSources[DataSourceType.INDOOR] as IndoorDataSource,
            dataSources[DataSourceType.LTE] as LteDataSource,
            dataSources[DataSourceType.INTERVAL] as IntervalDataSource,
            gatewayDataSource,
            externalDataSource
        ).apply {
            this.getKMLocationFlowable()?.subscribe({ kmLocation ->
                LocationSDK.sendLog("B01, onLocationChanged, $kmLocation")

                // GPS_BEFORE_CONFIG is checked at most once per fix, on the first sub-listener, so
                // it is skipped when there are no sub-listeners.
                listeners.forEachIndexed { index, listener ->
                    if (index == 0) {
                        if (kmConfig == null) {
                            sharedRepository?.checkKmStatus(KMStatus.GPS_BEFORE_CONFIG)
                        }
                    }
                    listener.onLocationChanged(kmLocation)
                }

                // Shared, gateway and timer updates run only while a primary listener is set, so
                // after release fixes reach none of them.
                if (locationListener != null) {
                    locationListener!!.onLocationChanged(kmLocation)
                    sharedRepository?.updateWithOutLoc(kmLocation)

                    gatewayRepository?.reportIndoorLoc(kmLocation)
                    timerRepository?.checkIndoorRegionByRawData()
                }

                if (useSandbox) {
                    saveLogData(LogRepository.POSITION_FILE_TAG, kmLocation)
                }
            }, {
                handleKmStatus(KMStatus.B02_LOGGING_ERROR)
            })
                ?.let(vehicleDisposables::add)

            this.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
                ?.let(vehicleDisposables::add)

            this.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
                ?.let(vehicleDisposables::add)
        }
    }

    /**
     * These getters cast map entries and so require initDataSources to have run.
     */
    fun getFlpInterval(): Long {
        return (dataSources[DataSourceType.FLP] as FlpDataSource).interval
    }

    fun getFlpMaxUpdateDelayMs(): Long {
        return (dataSources[DataSourceType.FLP] as FlpDataSource).getMaxUpdateDelayMs()
    }

    fun getFlpPriority(): Int {
        return (dataSources[DataSourceType.FLP] as FlpDataSource).getPriority()
    }

    fun getGpsMinDistance(): Float {
        return (dataSources[DataSourceType.GPS] as GpsDataSource).minDistance
    }

    fun getGpsMinTimeMs(): Long {
        return (dataSources[DataSourceType.GPS] as GpsDataSource).minTimeMs
    }

    /**
     * Builds the shared, log, upload and timer repositories over the existing sources and funnels
     * their status and abnormal streams into the common handlers.
     */
    fun setupRepositories() {
        sharedRepository = SharedRepository(gatewayDataSource)
        logRepository = LogRepository()
        uploadRepository = UploadRepository(gatewayDataSource)
        timerRepository = TimerRepository(
            dataSources[DataSourceType.INTERVAL] as IntervalDataSource,
            dataSources[DataSourceType.LTE] as LteDataSource,
            dataSources[DataSourceType.INDOOR] as IndoorDataSource,
            gatewayDataSource
        )

        // A configured user id is copied into SharedRepository's static field for later trip
        // reports.
        kmConfig?.auth?.userId?.let {
            SharedRepository.userId = it
            LocationSDK.sendLog("A01, userId:$it")
        }

        logRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
            ?.let(repositoryDisposables::add)
        sharedRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
            ?.let(repositoryDisposables::add)
        uploadRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
            ?.let(repositoryDisposables::add)
        timerRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
            ?.let(repositoryDisposables::add)

        logRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
            ?.let(repositoryDisposables::add)
        sharedRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
            ?.let(repositoryDisposables::add)
        uploadRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
            ?.let(repositoryDisposables::add)
        timerRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
            ?.let(repositoryDisposables::add)

        // Outside production, log events are buffered without dropping, handled on LocationSDK's
        // log executor, and written through saveLogData with an empty tag; isLogSubscribed follows
        // subscription and completion.
        if (useSandbox) {
            logDisposables.add(
                LocationSDK.logPublisher
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .doOnSubscribe { LocationSDK.isLogSubscribed = true }
                    .doOnComplete { LocationSDK.isLogSubscribed = false }
                    .observeOn(Schedulers.from(LocationSDK.logDataExecutor))
                    .subscribe({ log -> saveLogData("", log) }
                    ) { handleKmStatus(KMStatus.LOGGING_ERROR) }
            )
        }

    }

    /**
     * Flags background mode everywhere and stops sources only when the host says updates are not
     * needed in the background.
     */
    fun onAppBackgrounded(needLocationUpdate: Boolean) {
        LocationSDK.sendLog("A10, onAppBackgrounded needLocationUpdate=$needLocationUpdate")

        Companion.needLocationUpdate = needLocationUpdate
        isBackground = true

        sharedRepository?.onAppBackground()

        gatewayRepository?.reportAbnormal(AbnormalCode.ON_APP_BACKGROUNDED,
            "needLocationUpdate:$needLocationUpdate")

        vehicleRepository?.setBackgroundFlag(true)

        if (!needLocationUpdate) {
            stopDataSourcesAsync()
        }
    }

    /**
     * Sources are restarted only if onAppBackgrounded stopped them; startDataSources is called
     * directly, without the isRunning guard.
     */
    fun onAppForegrounded() {
        LocationSDK.sendLog("A11, onAppBackgrounded needLocationUpdate=$needLocationUpdate")

        isBackground = false

        sharedRepository?.onAppForeground()

        gatewayRepository?.reportAbnormal(AbnormalCode.ON_APP_FOREGROUNDED)

        vehicleRepository?.setBackgroundFlag(false)

        if (!needLocationUpdate) {
            needLocationUpdate = true
            startDataSources()
        }
    }

    /**
     * Rebuilds the serviceId-appId string the same way as initDataSources; gatewayDataSource is
     * lateinit, so this throws if it fires before initDataSources.
     */
    override fun onAuthTokenChanged(authToken: String) {
        val authString = kmConfig?.auth?.serviceId.toString() + '-' + kmConfig?.auth?.appId.toString()
        LocationSDK.sendLog("A02, authToken changed, serviceId=$authString")
        gatewayDataSource.setAuth(authToken, authString)
    }

    /**
     * Listeners are cleared before sources stop, so emissions still in flight reach none of them;
     * every subscription group is then disposed.
     */
    internal open fun release() {
        locationListener = null
        listeners.clear()
        stopDataSourcesAsync()
        logDisposables.clear()
        featureDisposables.clear()
        vehicleDisposables.clear()
        gatewayDisposables.clear()
        repositoryDisposables.clear()
    }

    /**
     * Matches by identity hash code and keeps the last match, so with [a, b, a] removing a drops
     * index 2 and leaves [a, b]; no match leaves the list unchanged.
     */
    fun removeListener(kmLocationListener: KMLocationListener) {
        var index: Int? = null
        listeners.forEachIndexed { i, listener ->
            if (System.identityHashCode(kmLocationListener) == System.identityHashCode(listener)) {
                index = i
            }
        }
        index?.let { listeners.removeAt(it) }
    }

    internal fun reportDoubleCall() {
        gatewayRepository?.reportAbnormal(AbnormalCode.DOUBLE_INSTANCE_CALL)
    }

    /**
     * The integer code is passed straight to the gateway abnormal report.
     */
    open fun sendExternalIndoorLog(code: Int, logMsg: String) {
        gatewayRepository?.reportAbnormal(code, logMsg)
    }

    /**
     * Stores the flag in the companion and reports the change to the gateway.
     */
    fun setCarConnected(connected: Boolean) {
        isCarConnected = connected
        gatewayRepository?.reportAbnormal(AbnormalCode.IS_CAR_CONNECTED,
            "isCarConnected:$connected")
    }

    /**
     * Ignored unless remote config enables external GPS; otherwise it builds a platform Location
     * with the gps provider and hands it to externalDataSource, which feeds the vehicle
     * repository.
     */
    fun setExternalGps(
        msTime: Long,
        latitude: Double,
        longitude: Double,
        altitude: Double,
        speed: Float,
        bearing: Float,
        accuracy: Float,
        speedAccuracyMetersPerSecond: Float,
        bearingAccuracyDegrees: Float,
        verticalAccuracyMeters: Float? = null
    ) {
        if (SharedRepository.config.sdkConfig.etcConfig.useExternalGps == true) {
            Location("gps").apply {
                this.time = msTime
                this.latitude = latitude
                this.longitude = longitude
                this.altitude = altitude
                this.speed = speed
                this.bearing = bearing
                this.accuracy = accuracy
                this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond
                this.bearingAccuracyDegrees = bearingAccuracyDegrees
                // Vertical accuracy is set only when given, leaving the Location's default
                // otherwise.
                verticalAccuracyMeters?.let {
                    this.verticalAccuracyMeters = it
                }
                externalDataSource?.setLocation(this)
            }
        }
    }

    /**
     * These setters cast map entries and change the live source objects directly.
     */
    fun setFlpInterval(intervalMsTime: Long) {
        (dataSources[DataSourceType.FLP] as FlpDataSource).interval = intervalMsTime
    }

    fun setFlpMaxUpdateDelayMs(msTime: Long) {
        (dataSources[DataSourceType.FLP] as FlpDataSource).setMaxUpdateDelayMs(msTime)
    }

    fun setFlpPriority(priority: Int) {
        (dataSources[DataSourceType.FLP] as FlpDataSource).setPriority(priority)
    }

    fun setGpsMinDistance(distance: Float) {
        (dataSources[DataSourceType.GPS] as GpsDataSource).minDistance = distance
    }

    fun setGpsMinTimeMs(msTime: Long) {
        (dataSources[DataSourceType.GPS] as GpsDataSource).minTimeMs = msTime
    }

    /**
     * The route id is stored before the fin region is re-evaluated, so that check sees the new
     * route.
     */
    fun setRouteId(routeId: String) {
        LocationSDK.sendLog("A14, setRouteId=$routeId")

        sharedRepository?.updateRouteId(routeId)
        timerRepository?.updateFinRegion()
    }

    fun startLocationManager() {
        if (!isRunning) {
            startDataSources()
            isRunning = true

            LocationSDK.sendLog("A03, startLocationManager, intervalTime:$updateInterval")
        }
    }

    /**
     * The same timestamp starts both the trip record and the logging session.
     */
    fun startTrip(transId: String) {
        val currentTime = System.currentTimeMillis()

        sharedRepository?.startTrip(currentTime, transId)
        logRepository?.startLogging(currentTime)
        timerRepository?.updateFinRegion()
    }

    fun stopLocationManager() {
        if(isRunning) {
            stopDataSourcesAsync()
            isRunning = false
        }
    }

    /**
     * stopLogging returns the session ids that drive the split-data upload; stopTrip returns a
     * request whose transaction is removed from the database and then reported.
     */
    fun stopTrip() {
        LocationSDK.sendLog(
            "A05, stopTrip, transId=${SharedRepository.transId}, userId=${SharedRepository.userId}" +
                ", driveId=${SharedRepository.driveId}"
        )

        logRepository?.stopLogging()
            ?.let { idInfo -> uploadRepository?.uploadSplitData(idInfo) }

        sharedRepository?.stopTrip(System.currentTimeMillis())
            ?.let { request ->
                sharedRepository?.removeTransFromDB(request.transId)
                gatewayRepository?.reportTrip(request)
            }
    }

    /**
     * Called from notifyInitResult after config success, so the remote function switches are
     * loaded; each feature needs both its remote switch and its local feature flag, while movement
     * status is always built.
     */
    fun initFeatureRepositories() {
        LocationSDK.sendLog("A09, useRapidChangedEvent:${kmConfig?.feature?.useRapidChangedEvent == true}")

        if (SharedRepository.config.functionEnable.rapidChangedDetection == true
            && kmConfig?.feature?.useRapidChangedEvent == true) {
            RapidChangeRepository(
                dataSources[DataSourceType.GPS] as GpsDataSource,
                dataSources[DataSourceType.IMU] as ImuDataSource,
                gatewayDataSource
            ).let { repository ->
                rapidChangeRepository = repository
                // A null mapping result throws inside map and ends this stream; with no error
                // callback, the error goes to the handler set in initialize.
                rapidChangeRepository?.getKMFeatureFlowable()
                    ?.map { FeatureToRapidEventMapper(it)!! }
                    ?.subscribe { onGetRapidSensorChanged(it) }
                    ?.let(featureDisposables::add)
                rapidChangeRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
                    ?.let(featureDisposables::add)
                rapidChangeRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
                    ?.let(featureDisposables::add)
            }

            (dataSources[DataSourceType.IMU] as ImuDataSource).start()
        }

        LocationSDK.sendLog("A08, useMotionActivity:${kmConfig?.feature?.useMotionActivity == true}")

        if (SharedRepository.config.functionEnable.motionActivityDetection == true
            && kmConfig?.feature?.useMotionActivity == true) {
            MotionActivityRepository(
                dataSources[DataSourceType.GPS] as GpsDataSource,
                dataSources[DataSourceType.ACTIVITY_TRANSITION] as ActivityTransitionDataSource,
                gatewayDataSource
            ).let { repository ->
                motionActivityRepository = repository
                motionActivityRepository?.getKMFeatureFlowable()
                    ?.map(FeatureActivityMapper)
                    ?.subscribe { onGetMotionActivityDetected(it) }
                    ?.let(featureDisposables::add)
                motionActivityRepository?.getKMStatusFlowable()?.subscribe { handleKmStatus(it) }
                    ?.let(featureDisposables::add)
                motionActivityRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
                    ?.let(featureDisposables::add)
            }
        }

        MovementStatusRepository(
            dataSources[DataSourceType.INTERVAL] as IntervalDataSource,
            gatewayDataSource
        ).let { repository ->
            movementStatusRepository = repository
            // Subscribed with no consumer only so the repository's stream runs.
            movementStatusRepository?.getKMFeatureFlowable()?.subscribe()?.let(featureDisposables::add)
            movementStatusRepository?.getAbnormalFlowable()?.subscribe { onGetAbnormal(it) }
                ?.let(featureDisposables::add)
        }
    }

    /**
     * Every status is logged and recorded by the shared repository before the specific action
     * runs.
     */
    fun handleKmStatus(s: KMStatus) {
        LocationSDK.sendLog("B02, onStatusChanged, name=${s.name}")

        sharedRepository?.checkKmStatus(s)

        when (s) {
            KMStatus.CONFIG_SUCCESS -> {
                notifyInitResult(true)
            }
            KMStatus.CONFIG_FAIL -> {
                notifyInitResult(false)
                return
            }
            // Fin statuses map to fixed argument pairs with the current route id: IN (0,0), OUT
            // (1,1), ODD_RES (0,2), FAIL (0,3).
            KMStatus.FIN_REGION_IN -> {
                gatewayRepository?.reportFinEventPattern(0,0, SharedRepository.routeId)
            }
            KMStatus.FIN_REGION_OUT -> {
                gatewayRepository?.reportFinEventPattern(1, 1, SharedRepository.routeId)
            }
            KMStatus.FIN_FAIL -> {
                gatewayRepository?.reportFinEventPattern(0,3, SharedRepository.routeId)
            }
            KMStatus.FIN_ODD_RES -> {
                gatewayRepository?.reportFinEventPattern(0,2, SharedRepository.routeId)
            }
            // Uploads the current log segment only while a logging session has id info.
            KMStatus.CHECK_LOG_UPLOAD -> {
                logRepository?.currentIdInfo
                    ?.let { idInfo -> uploadRepository?.uploadSplitData(idInfo) }
            }
            KMStatus.CHECK_REMAIN_LOG_UPLOAD -> {
                uploadRepository?.uploadRemainSplitData(SharedRepository.transId)
            }
            else -> {}
        }
    }

    /**
     * On success it announces indoor availability, cleans up abnormally ended trips, starts
     * features and the timer, then reports SUCCESS; on failure it only reports FAIL.
     */
    fun notifyInitResult(isSuccess: Boolean) {
        if (isSuccess == true) {
            // Known, enabled and not blacklisted emits INDOOR_AVAILABLE; an unknown flag or
            // disabled indoor emits INDOOR_UNAVAILABLE; known, enabled and blacklisted emits
            // neither.
            if ((dataSources[DataSourceType.INDOOR] as IndoorDataSource).isBlacklistDevice != null
                && SharedRepository.config.functionEnable.indoor == 1
            ) {
                if ((dataSources[DataSourceType.INDOOR] as IndoorDataSource).isBlacklistDevice == false) {
                    handleKmStatus(KMStatus.INDOOR_AVAILABLE)
                }
            } else {
                handleKmStatus(KMStatus.INDOOR_UNAVAILABLE)
            }

            // Stored trips other than the current transaction are removed from the database, and
            // each is reported only if its drive id splits on '-' into exactly two parts whose
            // first part is within fewer than three days of today in either direction.
            sharedRepository?.getAbnormalEndTrip()?.forEach { endTrip ->
                if (SharedRepository.transId != endTrip.transId) {
                    try {
                        val currentDate = LocalDate.now()
                            .format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                        val originDate = endTrip.driveId.split('-')

                        sharedRepository?.removeTransFromDB(endTrip.transId)

                        // For example, a first part two days before today gives an absolute
                        // difference of 2 and is reported, while a drive id with three parts is
                        // removed but never reported.
                        if (originDate.size == 2) {
                            val diffDays = LocationSDK.daysBetweenDates(
                                currentDate,
                                originDate.first()
                            )

                            diffDays?.let {
                                if (Math.abs(it).toInt() < 3)
                                    gatewayRepository?.reportAbnoTrip(endTrip)
                            }
                        }
                    } catch (e: Exception) {
                        // A parse or date failure is logged as E25 and the loop moves on to the
                        // next trip.
                        LocationSDK.sendLog("E25, ${e.message}")
                    }
                }
            }

            // Features and the timer checker start only after successful configuration.
            initFeatureRepositories()
            timerRepository?.startChecker()

            Bundle().also {
                it.putString("msg", "location sdk initialize success")
            }.apply {
                locationListener?.onStatusChanged(KMStatus.SUCCESS.value, this)
            }

        } else if (isSuccess == false){
            Bundle().also {
                it.putString("msg", "location sdk initialize success")
            }.apply {
                locationListener?.onStatusChanged(KMStatus.FAIL.value, this)
            }

        }
    }

    /**
     * Every abnormal code from any stream ends up as a gateway report.
     */
    internal fun onGetAbnormal(code: AbnormalCode) {
        gatewayRepository?.reportAbnormal(code)
    }

    /**
     * The primary listener sees the platform Location, and the shared repository stores it wrapped
     * as a KMLocation.
     */
    internal fun onGetRawLocationSuccess(location: Location) {
        locationListener?.onRawDataChanged(location)
        sharedRepository?.updateWithRawLoc(KMLocation(location))
    }

    internal fun onGetStatus(status: Status) {
        LocationSDK.sendLog("B02, onStatusChanged, name=${status.statusCode}, msg=${status.statusMessage}")
        locationListener?.onStatusChanged(status)
    }

    internal fun onGetMotionActivityDetected(activity: KMMotionActivity) {
        LocationSDK.sendLog("B03, onMotionActivityDetected, name=${activity.name}")
        locationListener?.onMotionActivityDetected(activity)
    }

    internal fun onGetRapidSensorChanged(event: KMRapidChangedEvent) {
        LocationSDK.sendLog("B04, onRapidSensorChanged, name=${event.name}")
        locationListener?.onRapidSensorChanged(event)
    }

    /**
     * Dispatches on runtime type: strings containing E01, restart the interval source before being
     * saved; locations use the default tag when the tag is empty; byte arrays are uploaded as
     * metadata for the current session; other types are dropped.
     */
    internal fun saveLogData(tag: String, log: Any) {
        if (log is String) {
            if (log.contains("E01,")) {
                dataSources[DataSourceType.INTERVAL]?.stop()
                dataSources[DataSourceType.INTERVAL]?.start()
            }
            logRepository?.saveLog(log)

        } else if (log is KMLocation) {
            if (tag == "") {
                logRepository?.saveKMLoc(log)
            } else {
                logRepository?.saveKMLoc(log, tag)
            }

        } else if (log is LteInfo) {
            logRepository?.saveLte(log)

        } else if (log is GnssInfo) {
            logRepository?.saveGnss(log)

        } else if (log is SensorData) {
            logRepository?.saveSensorData(log)

        } else if (log is ByteArray) {
            logRepository?.currentIdInfo
                ?.let { idInfo -> uploadRepository?.uploadMetaData(idInfo, log) }

        }
    }

}
