/*
 * Wraps the fused location provider as a data source: start() builds a LocationRequest from the
 * pending interval, delay and priority fields and registers a callback on the main looper. Each
 * delivered fix goes to the raw stream, and only fixes that pass a coordinate check become
 * KMLocation values on the mapped stream. A timer created at construction reports a GPS restart
 * status whenever updates have been running with no data for longer than the configured restart
 * time. Settings checks are allowed only while running and publish their outcome as a Status on a
 * separate stream; stop() unregisters the callback and clears the start time.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class FlpDataSource : DataSource<Location, KMLocation>() {
    private val tag = "FlpDataSource"
    private val contextLazy: Lazy<Context> = lazy { LocationSDK.applicationContext }
    /**
     * Pending values used only when start() builds the request; the getters below read the built
     * request instead.
     */
    private var intervalMs = 1000L
    private var maxUpdateDelayMs = 0L
    /**
     * -1 is outside 0..3, so start() falls back to balanced power accuracy until setPriority is
     * called.
     */
    private var priority = -1
    /**
     * Time updates were last started, or 0 while stopped; the watchdog timer thread reads it,
     * hence volatile.
     */
    @Volatile
    private var fusedOnTime = 0L

    private fun getContext() = contextLazy.value

    /**
     * Both streams buffer without limit and subscribe on the SDK's main executor.
     */
    override fun getDataFlowable(): Flowable<KMLocation> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun getRawDataFlowable(): Flowable<Location> {
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    private val statusPublisher: PublishSubject<Status> =
        PublishSubject.create()

    fun getStatusFlowable(): Flowable<Status> {
        return statusPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    /**
     * [FusedLocationProviderClient] 객체를 초기화한다.
     */
    private val fusedClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(
            getContext()
        )

    /**
     * [LocationCallback] 객체를 생성한다.
     */
    private val locationCallback: LocationCallback =
        object : LocationCallback() {
            // Runs on the main looper, as passed to requestLocationUpdates in start().
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    // Every fix, including ones rejected below, is pushed to the raw stream first.
                    rawDataPublisher.onNext(location)
                    // Rejects NaN or infinite coordinates and any latitude or longitude of zero or
                    // less; for example lat=-33.9 is reported as ABNORMAL_GPS_VALUE and is never
                    // mapped or logged as a position.
                    if (location.longitude.isNaN() || location.latitude.isNaN() || location.longitude.isInfinite() || location.latitude.isInfinite()
                        || location.latitude <= 0.0 || location.longitude <= 0.0
                    ) {
                        LocationSDK.sendLog("D07, invalid pos,time=" + location.time + ", lat=" + location.latitude + ",lon=" + location.longitude)
                        kmStatusPublisher.onNext(KMStatus.ABNORMAL_GPS_VALUE)
                        continue
                    } else {
                        kmStatusPublisher.onNext(KMStatus.RAW_FLP_COUNT)
                    }

                    val mappedLocation = KMLocation(location)
                    LocationSDK.sendLog("D07, time=" + location.time + ", lat=" + location.latitude + ", lon=" + location.longitude + ", speed=" + location.speed + ", bearing=" + location.bearing + ", acc=" + location.accuracy)
                    simulationDataPublisher.onNext(mappedLocation)

                    // The full mapped location is logged only in the SANDBOX and ALPHA phases.
                    if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA) {
                        LocationSDK.sendLog(mappedLocation)
                    }
                }
            }
        }

    /**
     * Last availability seen by getGPSSettingStatus(true); starting at true means the first
     * automatic check triggers only if the provider reports unavailable.
     */
    private val locationAvailable = AtomicBoolean(true)

    /**
     * 현재 수신 중인지 여부를 나타내는 값
     */
    private val running = AtomicBoolean(false)

    /**
     * Starts the watchdog once per instance; it is never disposed, so it outlives stop().
     */
    init {
        watchGpsRestart()
    }

    /**
     * FLP 위치가 restartGpsTime 동안 들어오지 않으면 GPS 재시작 상태를 알린다.
     */
    private fun watchGpsRestart() {
        // Captured by the lambdas and written only in the subscriber, so consecutive restart
        // reports stay at least about one period apart.
        var lastRestartTime = 0L

        // The period is read from config once, here; the filters below re-read restartGpsTime on
        // each tick.
        Flowable.interval(
            SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L,
            SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L,
            TimeUnit.MILLISECONDS
        )
            .onBackpressureDrop()
            .filter {
                // Ticks are ignored while the app is in the background unless an update is still
                // needed.
                !KMLocationManager.isBackground ||
                        KMLocationManager.needLocationUpdate
            }.filter {
                // With restartGpsTime = 10, a tick passes only when no data has arrived, updates
                // started more than 10000 ms ago, and start() has run since the last stop
                // (fusedOnTime not 0).
                !dataIn &&
                        (System.currentTimeMillis() - fusedOnTime) > (SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L) &&
                        fusedOnTime != 0L
            }.filter {
                (System.currentTimeMillis() - lastRestartTime > SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L - 1000L)//재시작 후 restartGpsTime 이상 지난 경우.
            }
            .subscribe({
                kmStatusPublisher.onNext(KMStatus.GPS_RESTART_COUNT)
                lastRestartTime = System.currentTimeMillis()
            }) {

            }
    }

    /**
     * Does nothing unless start() succeeded and a location permission is held; both failures
     * return silently.
     */
    fun getGPSSettingStatus(autoFlag: Boolean) {
        if (!running.get()) return

        if (ActivityCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        fusedClient.locationAvailability
            .addOnSuccessListener { locationAvailability ->
                if(autoFlag){
                    // In automatic mode the settings check runs only when availability changes,
                    // such as true to false, so repeated calls with the same state publish
                    // nothing.
                    if (locationAvailable.get() != locationAvailability.isLocationAvailable ) {
                        requestSettingsCheck()
                        kmStatusPublisher.onNext(KMStatus.AUTH_POS_DETAIL)
                    }
                    locationAvailable.set(locationAvailability.isLocationAvailable)
                }else{
                    // Manual mode always checks settings, whatever the availability.
                    requestSettingsCheck()
                }
            }
            .addOnFailureListener {
                ignoreError(it)
            }
    }

    /**
     * The getter reports the interval of the last built request, -1 before any start; the setter
     * only takes effect on the next start().
     */
    var interval: Long
        get() = locationRequest?.intervalMillis ?: -1L
        set(intervalMsTime) {
            intervalMs = intervalMsTime
        }

    /**
     * Returns -1 until start() has built a request.
     */
    fun getMaxUpdateDelayMs(): Long {
        return locationRequest?.maxUpdateDelayMillis ?: -1L
    }

    fun setMaxUpdateDelayMs(msTime: Long) {
        maxUpdateDelayMs = msTime
    }

    /**
     * Maps the built request's priority back to the 0..3 codes that setPriority accepts; an
     * out-of-range code passed earlier reads back as 1 because start() used balanced accuracy for
     * it.
     */
    fun getPriority(): Int {
        return when (locationRequest?.priority) {
            Priority.PRIORITY_HIGH_ACCURACY -> {
                0
            }
            Priority.PRIORITY_BALANCED_POWER_ACCURACY -> {
                1
            }
            Priority.PRIORITY_LOW_POWER -> {
                2
            }
            Priority.PRIORITY_PASSIVE -> {
                3
            }
            else -> {
                -1
            }
        }
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    /**
     * [LocationRequest] 객체
     */
    private var locationRequest: LocationRequest? = null

    /**
     * Built once from the current locationRequest and then reused, so later interval or priority
     * changes are not reflected in settings checks.
     */
    private var settingsRequest: LocationSettingsRequest? = null

    /**
     * 위치 수신을 시작한다.
     *
     * @return 시작 여부
     */
    override fun start(): Boolean {

        // Needs fine or coarse location permission; without either it reports
        // NO_LOCATION_PERMISSION and returns false.
        if (ActivityCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            kmStatusPublisher.onNext(KMStatus.NO_LOCATION_PERMISSION)
            return false
        }


        var startFlag = false
        // A second start() while running returns false and leaves the existing request in place.
        if (!running.get()) {

            var concretePriority: Int = when (priority) {
                0 -> Priority.PRIORITY_HIGH_ACCURACY
                1 -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
                2 -> Priority.PRIORITY_LOW_POWER
                3 -> Priority.PRIORITY_PASSIVE
                else -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
            }

            // The request is rebuilt on each start, so setters called while stopped apply here.
            locationRequest = LocationRequest.Builder(intervalMs)
                .setMaxUpdateDelayMillis(maxUpdateDelayMs)
                .setPriority(concretePriority)
                .build()

            val result =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext())
            when {
                // Without Play Services it returns false with no status published, though
                // locationRequest has already been replaced.
                result != ConnectionResult.SUCCESS -> {
                    return false
                }

                else -> {
                    // The cached last location, when present, is stored in the shared repository;
                    // failures are ignored.
                    fusedClient.lastLocation.addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            LocationSDK.sendLog("D09, lastFlp $location")
                            val kmLocation = KMLocation(location)

                            SharedRepository.sharedLastFlp.set(kmLocation)
                        }
                    }.addOnFailureListener {
                        ignoreFailure(it)
                    }
                    fusedClient.requestLocationUpdates(
                        locationRequest!!,
                        locationCallback,
                        Looper.getMainLooper()
                    )
                    LocationSDK.sendLog("A12, $tag Start!")
                    startFlag = true
                    KMLocationManager.checkAuthPos = true
                    running.set(true)
                    // Marks the start time the watchdog measures against.
                    fusedOnTime = System.currentTimeMillis()
                }
            }
        }
        return startFlag
    }

    /**
     * If start() never built a request, settingsRequest stays null and no check or status is
     * published.
     */
    private fun requestSettingsCheck() {
        val client: SettingsClient = LocationServices.getSettingsClient(LocationSDK.application)

        if (settingsRequest == null) {
            // On the first call createSettingsRequest also runs its own check, so two statuses are
            // published for that call.
            createSettingsRequest()
        }
        settingsRequest?.let { request ->
            client.checkLocationSettings(request)
                .addOnCompleteListener { task ->
                    publishSettingsStatus(task)
                }
        }
    }

    /**
     * Includes the current location request and asks for the settings dialog to always be shown.
     */
    private fun createSettingsRequest() {
        val client: SettingsClient = LocationServices.getSettingsClient(LocationSDK.application)

        settingsRequest = locationRequest?.let {
            LocationSettingsRequest.Builder()
                .addLocationRequest(it)
                .setAlwaysShow(true)
                .build()
        }

        settingsRequest?.let { request ->

            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(request)

            task.addOnSuccessListener {
            }
                .addOnFailureListener {
                    ignoreException(it)
                }
                .addOnCompleteListener {
                    publishLocationStatus(it)
                }
        }
    }

    /**
     * Success maps to Status(0); RESOLUTION_REQUIRED keeps the resolution intent when the
     * exception is resolvable; any other failure keeps only its status code.
     */
    private fun publishSettingsStatus(task: Task<LocationSettingsResponse>) {

        val status = try {
            task.getResult(ApiException::class.java)
            Status(0)
        } catch (e: ApiException) {
            when (e.statusCode) {
                CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Cast to a resolvable exception.
                    val resolvable: ResolvableApiException = e as ResolvableApiException
                    Status(
                        resolvable.statusCode,
                        "", resolvable.resolution
                    )

                } catch (e2: ClassCastException) {
                    Status(e.statusCode)
                }
                else -> Status(e.statusCode)
            }
        }
        statusPublisher.onNext(status)
    }

    /**
     * Same mapping as publishSettingsStatus, used for the check made while creating the settings
     * request.
     */
    private fun publishLocationStatus(task: Task<LocationSettingsResponse>) {

        val status = try {
            task.getResult(ApiException::class.java)
            Status(0)
        } catch (e: ApiException) {
            when (e.statusCode) {
                CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Cast to a resolvable exception.
                    val resolvable: ResolvableApiException = e as ResolvableApiException
                    Status(
                        resolvable.statusCode,
                        "", resolvable.resolution
                    )

                } catch (e2: ClassCastException) {
                    Status(e.statusCode)
                }
                else -> Status(e.statusCode)
            }
        }
        statusPublisher.onNext(status)
    }

    /**
     * 위치 수신을 중단한다.
     *
     * @return 중단 여부
     */
    override fun stop(): Boolean {
        var stopFlag = false
        // Only a running source is stopped; otherwise it returns false.
        if (running.get()) {
            fusedClient.removeLocationUpdates(locationCallback)
            LocationSDK.sendLog("A13, $tag Stop!")
            running.set(false)
            // Resetting to 0 keeps the watchdog from reporting restarts while stopped.
            fusedOnTime = 0L
            stopFlag = true
        }
        return stopFlag
    }

    private fun ignoreException(it: Exception) {      //ignore
    }

    private fun ignoreError(it: Exception) {          //ignore
    }

    private fun ignoreFailure(it: Exception) {        //ignore
    }
}
