/*
 * Gathers position fixes from the platform GNSS provider, the Play services fused provider, the
 * location library's manager or simulator, a replayed binary log or a route simulation, and turns
 * them into a steady stream of KNGPSData for registered receivers. initLocationSource picks the
 * source. Outside simulation mode, and during file replay, each fix goes through processGpsData,
 * which may also schedule a half-second-ahead prediction, and waits in the one-slot
 * _pendingGpsData until the 100 ms poll task (onPollTick) hands it to onGpsDataUpdated. One
 * java.util.Timer runs the poll, replay, prediction and route-simulation tasks, so their fields
 * are shared between timer and callback threads. Receiver lists are changed and notified from
 * coroutines on CoroutineDispatchers.ActorDispatchers.concurrentArray.
 */
package com.brisavik.knsdk.common.gps

import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Status
import com.brisavik.knsdk.KNGetRootDir
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNMakeDirIfNotExist
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.category.toInt
import com.brisavik.knsdk.common.gps.locationmanager.KNGnssStatusListener
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener
import com.brisavik.knsdk.common.gps.locationmanager.KNMotionListener
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.gps.GpsUpdateTask
import com.brisavik.knsdk.gps.buildLogFileName
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.location.FusedLocationSource
import com.brisavik.knsdk.location.GnssLocationSource
import com.brisavik.knsdk.location.LocationManagerSource
import com.brisavik.knsdk.location.LocationProvider
import com.brisavik.knsdk.mapmatching.RouteMapMatcher2
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMAlgorithm
import com.brisavik.location.library.api.KMAuth
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMDev
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMFeatureAvailability
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMRapidChangedEvent
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements all three listener interfaces itself, so the same instance is passed as every
 * callback target to GnssLocationSource, FusedLocationSource and LocationProvider.
 */
class KNGPSManager(val application: Application, aLastSaveGpsData: KNGPSData) :
    KNLocationListener, KNGnssStatusListener, KNMotionListener {

    /**
     * Set by handleGmsInit to the GnssLocationSource it starts; onLocationChanged stops and drops
     * it when configuration count is 2 and a non-GPS fix arrives.
     */
    var _gpsStatusMonitor: LocationManagerSource? = null
    /**
     * Stopped but kept, not nulled, when configuration count is 1 and a GPS-provider fix arrives;
     * cleared only by clearLocationSources.
     */
    var _gmsLocationClient: FusedLocationSource? = null
    /**
     * Built by createLocationSource; every use is null-safe, so trip, token, feature and
     * background calls do nothing while another source is active.
     */
    var _locationSdkWrapper: LocationProvider? = null
    var _gpsLogEnabled: Boolean = false
    /**
     * Open only while logging is on, and null even then if opening failed, in which case fixes are
     * not written.
     */
    var _gpsLogFile: RandomAccessFile? = null
    var _simulDataFile: RandomAccessFile? = null
    /**
     * The replay record read ahead; readNextSimulRecord processes it and reads the next one to
     * learn how long to wait.
     */
    var _nextSimulData: KNGPSData? = null
    /**
     * Counts poll ticks since the last delivery; onPollTick emits an invalid fallback when it
     * reaches 10.
     */
    var _missingFixCount: Int = 0
    /**
     * A single slot: a later write replaces an unread one, so each 100 ms tick delivers at most
     * the newest fix.
     */
    var _pendingGpsData: KNGPSData? = null
    var _gpsPollTask: TimerTask? = null
    var _routeSimulator: RouteMapMatcher2? = null
    /**
     * Shared by file replay and the route-simulation GpsUpdateTask; startRouteSimulation starts
     * its task only while this is null.
     */
    var _simulTask: TimerTask? = null
    var _routeSimulTask: TimerTask? = null
    var _simulCount: Int = 0
    /**
     * Becomes true on the first valid fix that onPollTick delivers.
     */
    var _validFixReceived: Boolean = false
    var _simulationMode: Boolean = false

    /**
     * Updated only from fixes whose isOrigin is set, so predicted and simulated points never
     * replace it.
     */
    var recentGpsData: KNGPSData = aLastSaveGpsData
        private set
    var lastValidGpsData: KNGPSData = aLastSaveGpsData
        private set

    val _settingsReceivers: ArrayList<KNGPSSettingsReceiver> = ArrayList()
    val _gpsDataList: ArrayList<KNGPSData> = ArrayList()
    val _gpsReceivers: ArrayList<KNGPSReceiver> = ArrayList()
    val _locationReceivers: ArrayList<KNLocationReceiver> = ArrayList()
    val settingsReceivers get() = _settingsReceivers
    val gpsDataList get() = _gpsDataList
    val gpsReceivers get() = _gpsReceivers
    val locationReceivers get() = _locationReceivers
    /**
     * A java.util.Timer runs all its tasks on one thread in turn, so a slow replay or prediction
     * task delays the 100 ms poll.
     */
    val timer: Timer = Timer()
    var backgroundUpdateType: KNGPSBackgroundUpdateType = KNGPSBackgroundUpdateType.KNGPSBackgroundUpdateType_WhenOnGuide
        private set

    init {
        // recentGpsData and lastValidGpsData start as the same object, so this also marks
        // lastValidGpsData invalid until a valid fix arrives.
        recentGpsData.valid = false
    }

    val isSimulationMode: Boolean get() = _simulationMode

    fun addGPSSettingsReceiver(delegate: KNGPSSettingsReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("addGPSSettingsReceiver")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                addSettingsReceiver(delegate)
            }
        }
    }

    fun hasValidFix(): Boolean = _validFixReceived

    /**
     * Replays one record from the GPS log and schedules itself for the next after the gap between
     * their timestamps. Requires _simulDataFile to be open and _nextSimulData to be set, as
     * setGpsFileSimulation(true) does.
     */
    fun readNextSimulRecord() {
        val next = _nextSimulData
        if (next == null) {
            setGpsFileSimulation(false)
            return
        }
        // Goes through processGpsData like a live fix, so replayed data is also predicted ahead
        // and delivered by the poll task.
        processGpsData(next)
        _simulCount++

        val buff = ByteArray(44)
        // Each record is a fixed 44-byte block, as the GPS log writes it. A read of -1 means end of
        // file, which stops the replay and closes the file.
        if (_simulDataFile!!.read(buff) != -1) {
            val newData = KNGPSData(buff)
            // The wait before the next record, as CalendarUtils.diffMillis computes it from the
            // two timestamps.
            val interval = CalendarUtils.diffMillis(newData.timestamp, _nextSimulData!!.timestamp)
            if (interval > 0) {
                KNLog("simulCnt : ${_simulCount}, valid : ${_nextSimulData!!.valid} (${_nextSimulData!!.pos.x}, ${_nextSimulData!!.pos.y})")
                _nextSimulData = newData
                // Scheduled with a period, but run cancels the task on its first run, so it fires
                // once.
                val task = object : TimerTask() {
                    override fun run() {
                        this.cancel()
                        _simulTask = null
                        readNextSimulRecord()
                    }
                }
                _simulTask = task
                timer.schedule(task, interval, interval)
            } else {
                // A gap of zero or less replays the next record at once.
                _nextSimulData = newData
                val task = object : TimerTask() {
                    override fun run() {
                        _simulTask = null
                        readNextSimulRecord()
                    }
                }
                _simulTask = task
                timer.schedule(task, 0L)
            }
        } else {
            setGpsFileSimulation(false)
        }
    }

    /**
     * _simulationMode is true whenever a LocationProvider or the replay file is the source, so the
     * check goes to the library manager then, and to the fused client otherwise.
     */
    fun checkGPSSettingStatus() {
        if (_simulationMode) {
            _locationSdkWrapper?.locationManager?.checkGPSSettingStatus()
        } else {
            _gmsLocationClient?.checkLocationSettings()
        }
    }

    /**
     * Stops the providers only; timer tasks and the replay file are left as they are.
     */
    fun clearLocationSources() {
        _gmsLocationClient?.stop()
        _gmsLocationClient = null
        _gpsStatusMonitor?.stop()
        _gpsStatusMonitor = null
        _locationSdkWrapper?.stop()
        _locationSdkWrapper = null
    }

    /**
     * The library manager answers when present; a simulator alone counts as supporting every
     * feature; with neither, false.
     */
    fun isFeatureAvailable(kmFeatureAvailability: KMFeatureAvailability): Boolean {
        _locationSdkWrapper?.let {
            it.locationManager?.let { lm ->
                return lm.isFeatureAvailable(kmFeatureAvailability)
            }
            it.simManager?.let {
                return true
            }
        }
        return false
    }

    override fun onFirstFix(fixCount: Int) {
        KNLog("onFirstFix")
    }

    override fun onGPSSettingStatus(status: Status) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("onGPSSettingStatus")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                notifySettingStatus(status)
            }
        }
    }

    /**
     * Holds the same lock as the synchronized block in startRouteSimulation, so a fix never
     * interleaves with starting the route task.
     */
    @Synchronized
    override fun onLocationChanged(location: Location) {
        val fromMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION")
            location.isFromMockProvider
        }
        // Mock fixes pass only when the gateway URL equals the fixed string that also sets the
        // KMDev flag in createLocationSource; otherwise they go to the mock receivers instead.
        if (KNSDK.gwUrl == "https://sandbox-gateway.example" || !fromMock) {
            val locData = KNGPSData(location)
            // In simulation mode the fix skips prediction and the poll slot and reaches receivers
            // at once.
            if (_simulationMode) {
                onGpsDataUpdated(locData)
            } else {
                // With configuration count 1 a GPS-provider fix stops the fused client; with count
                // 2 a fix from any other provider stops the GNSS monitor, so one provider wins.
                if (location.provider == LocationManager.GPS_PROVIDER) {
                    if (KNSDK.configuration?.count == 1) {
                        _gmsLocationClient?.stop()
                    }
                } else {
                    if (KNSDK.configuration?.count == 2) {
                        _gpsStatusMonitor?.stop()
                        _gpsStatusMonitor = null
                    }
                }
                // Queues the fix for the poll task first; location receivers are notified on their
                // own coroutine and may see it before the poll delivers it.
                processGpsData(locData)
                CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("1onLocationChanged")) {
                    withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                        notifyLocationReceivers(locData, location)
                    }
                }
            }
            // Writes one 44-byte record: 1 byte valid, eight 4-byte ints from pos.x to
            // openSkyAccuracy (32), an 8-byte time, and three trust bytes, 1+32+8+3 = 44, the
            // block readNextSimulRecord reads back. It runs in simulation mode too.
            if (_gpsLogEnabled) {
                _gpsLogFile?.let {
                    it.writeByte(locData.valid.toInt())
                    it.writeInt(locData.pos.x.toInt())
                    it.writeInt(locData.pos.y.toInt())
                    it.writeInt(locData.speed)
                    it.writeInt(locData.angle)
                    it.writeInt(locData.altitude)
                    it.writeInt(locData.hdop)
                    it.writeInt(locData.vdop)
                    it.writeInt(locData.openSkyAccuracy)
                    it.writeLong(locData.timestamp.timeInMillis)
                    it.writeByte(locData.posTrust.toInt())
                    it.writeByte(locData.speedTrust.toInt())
                    it.writeByte(locData.angleTrust.toInt())
                    KNLog("==> 로깅중")
                }
            }
        } else {
            // In simulation mode a rejected mock fix is dropped without notice.
            if (!_simulationMode) {
                CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("2onLocationChanged")) {
                    withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                        notifyMockLocationReceivers(location)
                    }
                }
            }
        }
    }

    override fun onMotionActivityDetected(motionActivity: KMMotionActivity) {
        when (motionActivity) {
            KMMotionActivity.VEHICLE -> {}
            KMMotionActivity.UNKNOWN -> {}
            KMMotionActivity.STOPPED -> {}
            KMMotionActivity.BICYCLE -> {}
            KMMotionActivity.RUNNING -> {}
            KMMotionActivity.WALKING -> {}
        }
    }

    override fun onRapidSensorChanged(rapidChangedEvent: KMRapidChangedEvent) {
        when (rapidChangedEvent) {
            KMRapidChangedEvent.RAPID_ACCEL -> {}
            KMRapidChangedEvent.RAPID_TURN -> {}
            KMRapidChangedEvent.RAPID_LANE_CHAGNE -> {}
            KMRapidChangedEvent.RAPID_OVERTAKING -> {}
            KMRapidChangedEvent.RAPID_DECEL -> {}
            KMRapidChangedEvent.UNKNOWN -> {}
        }
    }

    /**
     * Raw fixes skip processGpsData and the poll slot; they only reach location receivers, marked
     * non-origin, or the mock receivers under the same rule as onLocationChanged, and regardless
     * of simulation mode.
     */
    override fun onRawDataChanged(location: Location) {
        val fromMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION")
            location.isFromMockProvider
        }
        if (KNSDK.gwUrl != "https://sandbox-gateway.example" && fromMock) {
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("2onRawDataChanged")) {
                withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                    notifyMockLocationReceivers(location)
                }
            }
        } else {
            val locData = KNGPSData(location).apply { isOrigin = false }
            CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("1onRawDataChanged")) {
                withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                    notifyLocationReceivers(locData, location)
                }
            }
        }
    }

    override fun onStarted() {
        KNLog("onStarted")
    }

    override fun onStatusChanged(status: Int, extras: Bundle) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("onStatusChanged")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                notifyStatusChanged(status, extras)
            }
        }
    }

    override fun onStopped() {
        KNLog("onStopped")
    }

    /**
     * Stops every provider before initLocationSource picks and starts the source again; the
     * completion may run later from the main looper when polling is chosen.
     */
    fun reinitialize(aCompletion: ((KNError?) -> Unit)) {
        clearLocationSources()
        initLocationSource { error -> aCompletion(error) }
    }

    /**
     * For a configuration loaded again: the location source, which the configuration chooses
     * (KNSDK.configuration, the one given here), is made anew.
     */
    fun configureWith(config: ConfigurationStore, aCompletion: ((KNError?) -> Unit)) = reinitialize(aCompletion)

    fun removeGPSSettingsReceiver(delegate: KNGPSSettingsReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("removeGPSSettingsReceiver")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                removeSettingsReceiver(delegate)
            }
        }
    }

    /**
     * Registration is queued onto the dispatcher, so a receiver may miss fixes notified before its
     * coroutine runs; the other add and remove calls work the same way.
     */
    fun requestLocationUpdate(delegate: KNLocationReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("requestLocationUpdate")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                registerLocationReceiver(delegate)
            }
        }
    }

    fun requestUpdate(delegate: KNGPSReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("requestUpdate")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                registerGpsReceiver(delegate)
            }
        }
    }

    fun stopLocationUpdate(delegate: KNLocationReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("stopLocationUpdate")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                removeLocationReceiver(delegate)
            }
        }
    }

    fun stopUpdate(delegate: KNGPSReceiver) {
        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("stopUpdate")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                removeGpsReceiver(delegate)
            }
        }
    }

    /**
     * Chooses the source in priority order: replay file, library simulation, library manager for
     * configuration count 0 or 3, and platform/fused polling otherwise. A missing replay file
     * falls back to polling but leaves _simulationMode true, so onLocationChanged then delivers
     * fixes at once.
     */
    fun initLocationSource(aCompletion: ((KNError?) -> Unit)) {
        if (KNSDK.gpsFileSimul) {
            _simulationMode = true
            // The file that useGpsFileSimul named, in the SDK's folder; gpsSimulData.log when none was.
            val simulPath = "${KNGetRootDir()}${File.separator}${KNSDK.gpsSimulFileName ?: "gpsSimulData.log"}"
            val simulFile = File(simulPath)
            if (simulFile.exists()) {
                // Opened read-write and rewound to the first record before the replay starts.
                _simulDataFile = RandomAccessFile(simulFile, "rw")
                _simulDataFile?.seek(0)
                setGpsFileSimulation(true)
                aCompletion.invoke(null)
            } else {
                startLocationPolling(aCompletion)
            }
        } else if (KNSDK.locationSimul) {
            _simulationMode = true
            createLocationSource(true, aCompletion)
        } else if (KNSDK.configuration?.count == 0 || KNSDK.configuration?.count == 3) {
            _simulationMode = true
            createLocationSource(false, aCompletion)
        } else {
            _simulationMode = false
            startLocationPolling(aCompletion)
        }
    }

    /**
     * Starts the platform providers and the 100 ms poll task; handleGmsInit runs later on the main
     * thread and calls the completion there.
     */
    fun startLocationPolling(aCompletion: ((KNError?) -> Unit)) {
        Handler(Looper.getMainLooper()).post {
            handleGmsInit(this, aCompletion)
        }
        // A fresh TimerTask is built each time because java.util.Timer refuses to schedule a task
        // that was already scheduled or cancelled.
        _gpsPollTask?.cancel()
        _missingFixCount = 0
        val task = object : TimerTask() {
            override fun run() {
                onPollTick(this@KNGPSManager)
            }
        }
        _gpsPollTask = task
        timer.schedule(task, 0L, 100L)
    }

    /**
     * A non-null id starts a trip in the library manager, null stops it; nothing happens without
     * one.
     */
    fun updateTrip(tripId: String?) {
        _locationSdkWrapper?.let {
            if (tripId != null) {
                it.locationManager?.startTrip(tripId)
            } else {
                it.locationManager?.stopTrip()
            }
        }
    }

    fun updateAuthToken(token: String?) {
        // A null token is stored as an empty string.
        _locationSdkWrapper?.config?.auth?.authToken = token ?: ""
    }

    /**
     * Builds a LocationProvider with either the library simulator or the live manager, stores it,
     * and calls the completion synchronously with no error.
     */
    fun createLocationSource(simulation: Boolean, aCompletion: ((KNError?) -> Unit)) {
        val wrapper = LocationProvider(application, this, this)
        if (simulation) {
            val simulationDate = KNSDK.simulDate
            val simulationTransId = KNSDK.simulTransId
            val simulationSpeed = KNSDK.simulSpeed
            val simulationDataSource = KNSDK.simDataSource
            val filter = KNSDK.simFilter
            // The fresh wrapper is stopped before any manager is attached to it.
            wrapper.stop()

            val auth = KNSDK.certification

            // The two configs differ in the filter (the simulation filter or VEHICLE) and the
            // first KMFeature flag; the auth values are empty strings when no certification is
            // set.
            val config = KMConfig(
                KMAuth(auth?.appKey ?: "", "KNSDK").apply {
                    userId = auth?.csId ?: ""
                    authToken = auth?.sdkAuthToken ?: ""
                },
                KMDev(KNSDK.gwUrl == "https://sandbox-gateway.example"),
                KMAlgorithm(filter, 500),
                KMFeature(true, true, true)
            )
            wrapper.config = config
            val simManager = LocationSDK.getSimManagerInstance(wrapper.application, wrapper.simListener, config)
            // Slashes are stripped from the simulation date before it goes to the simulator.
            simManager?.setSimulation(simulationDate.replace("/", ""), simulationTransId, simulationDataSource, filter)
            simManager?.setPlaySpeed(simulationSpeed)
            wrapper.simManager = simManager
        } else {
            val auth = KNSDK.certification
            val config = KMConfig(
                KMAuth(auth?.appKey ?: "", "KNSDK").apply {
                    userId = auth?.csId ?: ""
                    authToken = auth?.sdkAuthToken ?: ""
                },
                KMDev(KNSDK.gwUrl == "https://sandbox-gateway.example"),
                KMAlgorithm(KMFilter.VEHICLE, 500),
                KMFeature(false, true, true)
            )
            wrapper.config = config
            val manager = LocationSDK.getManagerInstance(wrapper.application, wrapper.managerListener, config)
            manager?.startLocationManager()
            manager?.setCarConnected(KNSDK.carInterface)
            wrapper.locationManager = manager
        }
        _locationSdkWrapper = wrapper
        aCompletion(null)
    }

    /**
     * Puts the fix in the poll slot and, when the conditions hold, schedules a predicted point 500
     * ms later, so the poll can deliver the real fix then the prediction.
     */
    fun processGpsData(nextGpsData: KNGPSData) {
        // In route simulation, 500 ms later the slot gets the route point near the last segment's
        // original speed, marked non-origin; nothing is scheduled when no segments exist.
        if (KNSDK.routeSimul) {
            val lastSeg = _routeSimulator?.segments?.lastOrNull()
            lastSeg?.let {
                val task = object : TimerTask() {
                    override fun run() {
                        val simulator = _routeSimulator
                        if (simulator != null) {
                            val nextSegment = simulator.segmentNear(it.gpsOrigin.speed)
                            val simulGpsData = KNGPSData(nextSegment.gpsMatched)
                            simulGpsData.isOrigin = false
                            _pendingGpsData = simulGpsData
                            cancel()
                            _routeSimulTask = null
                        }
                    }
                }
                _routeSimulTask = task
                timer.schedule(task, 500L, 500L)
            }
        }
        // Predicts the position half a second ahead from the last two fixes.
        if (nextGpsData.valid && nextGpsData.posTrust && recentGpsData.valid && (nextGpsData.pos.x != recentGpsData.pos.x || nextGpsData.pos.y != recentGpsData.pos.y)) {
            val timeDiff = CalendarUtils.diffSeconds(nextGpsData.timestamp, recentGpsData.timestamp)
            // Only fixes under two seconds apart are predicted. Example with timeDiff 1: coeff =
            // 0.5, so x moving from 100 to 110 predicts 110 + 10 × 0.5 = 115.
            if (timeDiff > 0 && timeDiff < 2) {
                val currentGpsData = KNGPSData(nextGpsData)
                currentGpsData.isOrigin = false
                val coeff = (0.5f / timeDiff).toDouble()

                val correctedPos = DoublePoint(0.0, 0.0).apply {
                    x = nextGpsData.pos.x + (nextGpsData.pos.x - recentGpsData.pos.x) * coeff
                    y = nextGpsData.pos.y + (nextGpsData.pos.y - recentGpsData.pos.y) * coeff
                }
                currentGpsData.pos = DoublePoint(correctedPos.x, correctedPos.y)

                // Both speeds must be positive: speeds 40 now and 30 before give 40 + 5 = 45, and
                // the max with 0 keeps the result from going negative.
                if (currentGpsData.speed != recentGpsData.speed) {
                    if (currentGpsData.speed > 0 && recentGpsData.speed > 0) {
                        currentGpsData.speed = max(0, nextGpsData.speed + ((currentGpsData.speed - recentGpsData.speed) * coeff).toInt())
                    }
                }

                // Negative angles are left alone. If angleDifference gives 20 for an angle of 350,
                // the result is (10 + 360 + 350) % 360 = 0, and the added 360 keeps a negative
                // step from going below zero.
                if (currentGpsData.angle != recentGpsData.angle) {
                    if (currentGpsData.angle >= 0 && recentGpsData.angle >= 0) {
                        val angle = currentGpsData.angle
                        val angleDiff = GeometryUtil.angleDifference(recentGpsData.angle, currentGpsData.angle)
                        currentGpsData.angle = ((coeff * angleDiff).toInt() + 360 + angle) % 360
                    }
                }

                currentGpsData.pos = correctedPos
                // The prediction is stamped half a second after the fix it came from, matching the
                // 500 ms delay below.
                currentGpsData.timestamp.timeInMillis += 500

                // Fires once: run cancels the task after filling the slot.
                val task = object : TimerTask() {
                    override fun run() {
                        _pendingGpsData = currentGpsData
                        cancel()
                        _routeSimulTask = null
                    }
                }
                _routeSimulTask = task
                timer.schedule(task, 500L, 500L)
            }
        }
        // The real fix fills the slot at once, before either delayed task runs.
        _pendingGpsData = nextGpsData
    }

    /**
     * Enabling stops the providers, ensures the poll task runs and replays from the current file
     * position; disabling stops the replay and closes the file. Enabling requires _simulDataFile
     * to be open.
     */
    fun setGpsFileSimulation(enabled: Boolean) {
        clearLocationSources()
        if (enabled) {
            if (_gpsPollTask == null) {
                _missingFixCount = 0
                val task = object : TimerTask() {
                    override fun run() {
                        onPollTick(this@KNGPSManager)
                    }
                }
                _gpsPollTask = task
                timer.schedule(task, 0L, 100L)
            }
            val buff = ByteArray(44)
            _simulCount = 0
            if (_simulDataFile!!.read(buff) != -1) {
                _nextSimulData = KNGPSData(buff)
                readNextSimulRecord()
            } else {
                KNLog("===> 시뮬데이터 없음")
            }
        } else {
            _simulTask?.cancel()
            _simulTask = null
            _simulDataFile?.close()
            _simulDataFile = null
        }
    }

    /**
     * Only origin fixes update recentGpsData, the saved configuration data and lastValidGpsData,
     * and only a valid, position-trusted one triggers the recent-data notice; every fix, predicted
     * or not, goes to the GPS receivers.
     */
    fun onGpsDataUpdated(gpsData: KNGPSData) {
        if (gpsData.isOrigin) {
            recentGpsData = gpsData
            KNSDK.configuration?.lastGpsData = gpsData
            if (recentGpsData.valid) {
                lastValidGpsData = recentGpsData
            }

            if (recentGpsData.valid && recentGpsData.posTrust) {
                CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("1gpsDataNotify")) {
                    withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                        notifyGpsDataChanged()
                    }
                }
            }
        }

        CoroutineScope(CoroutineDispatchers.ActorDispatchers.concurrentArray).launch(CoroutineName("2gpsDataNotify")) {
            withContext(CoroutineDispatchers.ActorDispatchers.concurrentArray) {
                notifyGpsReceivers(gpsData)
            }
        }
    }

    /**
     * Stops the current source, closing the replay file when one is open, and makes sure the poll
     * task runs. A tracker starts route simulation; null stops it and resets the recent fix.
     */
    fun startRouteSimulation(aRouteTracker: RouteTracker?) {
        if (KNSDK.gpsFileSimul) {
            if (_simulDataFile != null) {
                setGpsFileSimulation(false)
            } else {
                clearLocationSources()
            }
        } else {
            clearLocationSources()
        }

        if (_gpsPollTask == null) {
            _missingFixCount = 0
            val task = object : TimerTask() {
                override fun run() {
                    onPollTick(this@KNGPSManager)
                }
            }
            _gpsPollTask = task
            timer.schedule(task, 0L, 100L)
        }

        if (aRouteTracker != null) {
            // An existing simulator's segments are carried into the new matcher so a new route
            // keeps the progress reached so far.
            _routeSimulator = if (_routeSimulator != null) {
                RouteMapMatcher2(aRouteTracker.route, _routeSimulator!!.segments)
            } else {
                RouteMapMatcher2(aRouteTracker.route, null)
            }

            val maxSpeed = KNSDK.routeSimulMaxSpeed
            val samePace = KNSDK.routeSimulUseSamePace
            // The task starts only if _simulTask is null, so a second call with a tracker only
            // swaps the matcher the running task uses.
            synchronized(this) {
                if (_simulTask == null) {
                    val countRef = Ref.IntRef()
                    countRef.element = 10
                    _pendingGpsData = null

                    val task = GpsUpdateTask(this, countRef, maxSpeed, samePace)
                    _simulTask = task
                    timer.schedule(task, 0L, 1000L)
                }
            }
        } else {
            // Cancels both simulation tasks, empties the slot and replaces the recent fix with a
            // default one marked valid.
            _routeSimulator = null
            _simulTask?.cancel()
            _simulTask = null
            _routeSimulTask?.cancel()
            _routeSimulTask = null
            _pendingGpsData = null
            recentGpsData = createDefault()
            recentGpsData.valid = true
        }
    }

    /**
     * Always reports background as true, Never or other types false, and WhenOnGuide true only
     * when drive guidance exists and has left the Init state; WhenOnGuide with no guidance manager
     * makes no call at all.
     */
    fun onBackgroundChanged(background: Boolean) {
        if (background) {
            when (backgroundUpdateType) {
                KNGPSBackgroundUpdateType.KNGPSBackgroundUpdateType_Always -> {
                    _locationSdkWrapper?.locationManager?.onAppBackgrounded(true)
                }
                KNGPSBackgroundUpdateType.KNGPSBackgroundUpdateType_WhenOnGuide -> {
                    KNSDK.guidanceManager?.let { guidanceManager ->
                        val isGuiding = guidanceManager.driveGuidance?.let {
                            it.guideState != KNGuideState.KNGuideState_Init
                        } ?: false
                        _locationSdkWrapper?.locationManager?.onAppBackgrounded(isGuiding)
                    }
                }
                else -> {
                    _locationSdkWrapper?.locationManager?.onAppBackgrounded(false)
                }
            }
        } else {
            _locationSdkWrapper?.locationManager?.onAppForegrounded()
        }
    }

    fun setGpsLogging(destName: String?, enabled: Boolean) {
        // Acts only when the setting changes, so enabling twice keeps the same file.
        if (_gpsLogEnabled != enabled) {
            _gpsLogEnabled = enabled
            if (_gpsLogEnabled) {
                _gpsLogFile?.close()
                val logDir = KNGetRootDir() + File.separator + "GPSLog"
                KNMakeDirIfNotExist(logDir)

                // Tries index 0, 1, 2, … and opens the first name that does not exist, so an
                // existing log is never overwritten.
                var index = 0
                while (true) {
                    val dateLabel = buildLogFileName(index, destName ?: "목적지")
                    val logPath = logDir + File.separator + dateLabel
                    if (!File(logPath).exists()) {
                        try {
                            _gpsLogFile = RandomAccessFile(logPath, "rw")
                        } catch (e: FileNotFoundException) {
                            _gpsLogFile = null
                        }
                        return
                    }
                    index++
                }
            } else {
                _gpsLogFile?.close()
                _gpsLogFile = null
            }
        }
    }

    fun sendExternalIndoorLog(code: Int, logMsg: String) {
        // No-op
    }

    /**
     * Each helper passes this manager and the current scope to a dispatch routine; they are called
     * only inside withContext on concurrentArray.
     */
    private suspend fun CoroutineScope.notifySettingStatus(status: Status) = dispatchSettingStatus(this@KNGPSManager, status)
    private suspend fun CoroutineScope.notifyMockLocationReceivers(location: Location) = GpsMockLocationDispatch(this@KNGPSManager, location).dispatch(this)
    private suspend fun CoroutineScope.notifyLocationReceivers(data: KNGPSData, location: Location) = GpsLocationDispatch(this@KNGPSManager, data, location).dispatch(this)
    private suspend fun CoroutineScope.notifyStatusChanged(status: Int, extras: Bundle) = GpsStatusDispatch(this@KNGPSManager, status, extras).dispatch(this)
    private suspend fun CoroutineScope.notifyGpsDataChanged() = sendRecentGpsData(this@KNGPSManager)
    private suspend fun CoroutineScope.notifyGpsReceivers(data: KNGPSData) = dispatchGpsData(this@KNGPSManager, data)

    /**
     * These run only from the coroutines launched by the public add, request, stop and remove
     * methods.
     */
    private fun addSettingsReceiver(delegate: KNGPSSettingsReceiver) {
        _settingsReceivers.add(delegate)
    }

    private fun removeSettingsReceiver(delegate: KNGPSSettingsReceiver) {
        _settingsReceivers.remove(delegate)
    }

    private fun registerLocationReceiver(delegate: KNLocationReceiver) {
        _locationReceivers.add(delegate)
    }

    private fun registerGpsReceiver(delegate: KNGPSReceiver) {
        _gpsReceivers.add(delegate)
    }

    private fun removeLocationReceiver(delegate: KNLocationReceiver) {
        _locationReceivers.remove(delegate)
    }

    private fun removeGpsReceiver(delegate: KNGPSReceiver) {
        _gpsReceivers.remove(delegate)
    }

    companion object {
        /**
         * Always starts the GNSS monitor; the fused client starts only when Play services report
         * SUCCESS. Without Play services, configuration count 2 fails with C105 and any other
         * count completes without error.
         */
        private fun handleGmsInit(
            manager: KNGPSManager,
            aCompletion: ((KNError?) -> Unit)?
        ) {
            val monitor = GnssLocationSource(
                manager.application,
                manager,
                manager
            )
            monitor.start()
            manager._gpsStatusMonitor = monitor

            val gmsAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(
                    manager.application.applicationContext
                ) == ConnectionResult.SUCCESS

            if (gmsAvailable) {
                val fusedClient = FusedLocationSource(manager.application, manager)
                fusedClient.start()
                manager._gmsLocationClient = fusedClient
                aCompletion?.invoke(null)
            } else {
                val config = KNSDK.configuration
                if (config?.count == 2) {
                    aCompletion?.invoke(errorWithCode("C105", "SDK GPS initialize Failed"))
                } else {
                    aCompletion?.invoke(null)
                }
            }
        }

        // Emits the pending fix, or after ten empty ticks an invalid copy of the last one.
        fun onPollTick(manager: KNGPSManager) {
            val pending = manager._pendingGpsData
            // After a delivery the counter ends the tick at 1, so with no new fix the tenth tick
            // finds it at 10 and emits the fallback, about one second at the 100 ms period.
            if (pending != null || manager._missingFixCount == 10) {
                val gpsData = when {
                    pending != null -> {
                        if (!manager._validFixReceived && pending.valid) {
                            manager._validFixReceived = true
                        }
                        pending
                    }
                    manager._missingFixCount == 10 -> {
                        if (KNGPSData.tReserved > 0) {
                            KNGPSData.tReserved--
                        }
                        // The fallback copies the recent fix, marks it invalid and moves its time
                        // one second on, so receivers keep getting a fix each second while none
                        // arrive.
                        val fallback = KNGPSData(manager.recentGpsData)
                        fallback.valid = false
                        fallback.timestamp.timeInMillis += 1000
                        fallback
                    }
                    else -> null
                }
                if (gpsData != null) {
                    manager.onGpsDataUpdated(gpsData)
                }
                // Both paths empty the slot; the count is set to 0 and raised to 1 by the
                // increment below.
                manager._missingFixCount = 0
                manager._pendingGpsData = null
            }
            manager._missingFixCount++
        }
    }
}
