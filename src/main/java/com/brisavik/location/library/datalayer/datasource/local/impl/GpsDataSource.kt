/*
 * Receives GPS fixes and satellite status from the Android LocationManager. It checks each fix and
 * republishes it as KMLocation through the subjects inherited from DataSource, and it reports
 * problems as KMStatus values. start registers both callbacks once and stamps startTimeMs, stop
 * removes them, and the running flag makes a repeated call return false. A periodic check started
 * at construction uses startTimeMs and dataIn to emit GPS_RESTART_COUNT when no data has come in.
 * Satellite status, real or injected through passGnssSimulationData, shares one subject.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class GpsDataSource : DataSource<Location, KMLocation>() {
    private val tag = "GpsDataSource"
    /**
     * Although lazy, this is forced at construction because locationManager below reads it, so
     * LocationSDK.applicationContext must be ready before the class is created.
     */
    private val context: Context by lazy { LocationSDK.applicationContext }
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * minTimeMs and minDistance are read only inside start, so changing them while running takes
     * effect only after a stop and a new start.
     */
    var minTimeMs: Long = 0L
    var minDistance: Float = 0f
    /**
     * Zero means start has not yet succeeded, and both the first-callback timing and the restart
     * check do nothing while it is zero.
     */
    private var startTimeMs = 0L
    /**
     * This is never reset, so the first-fix delay is published once per instance, even across a
     * stop and a new start.
     */
    private var firstCallbackTime = 0L

    /**
     * This runs before locationListener and gnssStatusPublisher are initialised. That works
     * because the interval only emits later, and its period is taken from the config at this
     * moment.
     */
    init {
        scheduleRestartCheck()
    }

    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Every fix reaches the raw stream before any check, so raw subscribers also see the
            // fixes rejected below.
            rawDataPublisher.onNext(location)
            // The time check only reports and does not stop the fix. Example: with the device
            // clock at 1_000_000 and a fix time of 300_000, the gap is 700_000 ms, which is
            // 600_000 or more, so ABNORMAL_GPS_TIME is sent.
            if (!(location.time != 0L && abs(System.currentTimeMillis() - location.time) < 10 * 60 * 1000)) {
                kmStatusPublisher.onNext(KMStatus.ABNORMAL_GPS_TIME)
            }

            // A rejected fix stops here and never reaches the KMLocation stream or the
            // first-callback timing.
            if (osLocationFilter(location)) {
                LocationSDK.sendLog("D06, invalid pos,time=${location.time}, lat=${location.latitude},lon=${location.longitude}")
                kmStatusPublisher.onNext(KMStatus.ABNORMAL_GPS_VALUE)
                return
            }

            // Location.isMock exists only from API 31, so on older devices the shared flag keeps
            // its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                KMLocationManager.isMock = location.isMock
            }

            kmStatusPublisher.onNext(KMStatus.RAW_GPS_COUNT)

            val kmLocation = KMLocation(location)
            if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA) {
                LocationSDK.sendLog(kmLocation)
            }

            // Example: a start at 10_000 ms and a first accepted fix at 13_200 ms publish 3200.
            if (firstCallbackTime == 0L && startTimeMs != 0L) {
                firstCallbackTime = System.currentTimeMillis() - startTimeMs
                firstCallbackTimePublisher.onNext(firstCallbackTime)
            }

            LocationSDK.sendLog("D06, time=${location.time}, lat=${location.latitude}, lon=${location.longitude}, speed=${location.speed}, bearing=${location.bearing}, acc=${location.accuracy}")
            simulationDataPublisher.onNext(kmLocation)
        }

        @Deprecated("Deprecated Kotlin 1.8.21")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            LocationSDK.sendLog("T98, [onStatusChanged] $provider $status")
        }

        override fun onProviderEnabled(provider: String) {
            LocationSDK.sendLog("T98, [onProviderEnabled] $provider")
        }

        override fun onProviderDisabled(provider: String) {
            LocationSDK.sendLog("T98, [onProviderDisabled] $provider")
        }
    }

    // Rejects non-finite coordinates and non-positive latitude or longitude.
    private fun osLocationFilter(location: Location): Boolean {
        return location.latitude.isNaN() || location.longitude.isNaN() ||
                location.latitude.isInfinite() || location.longitude.isInfinite() ||
                location.latitude <= 0 || location.longitude <= 0
    }

    private val gnssStatusCallback: GnssStatus.Callback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            super.onSatelliteStatusChanged(status)

            val gnssInfo = GnssInfo(System.currentTimeMillis(), status)

            if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA) {
                LocationSDK.sendLog(gnssInfo)
            }

            gnssStatusPublisher.onNext(gnssInfo)
        }
    }

    private val gnssStatusPublisher = PublishSubject.create<GnssInfo>()

    private val running = AtomicBoolean(false)

    // Periodically reports a GPS restart status when no data has arrived within the configured restart time.
    private fun scheduleRestartCheck() {
        // The closure below captures this variable, which keeps the time of the last restart
        // report across ticks.
        var restartTime = 0L
        // The tick period is fixed here at construction, while the filters reread restartGpsTime,
        // in seconds, on each tick.
        Flowable.interval((SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L), (SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L), TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .filter {
                    // The check is skipped while the app is in the background, unless location
                    // updates are still needed there.
                    !KMLocationManager.isBackground || KMLocationManager.needLocationUpdate
                }
                .filter {
                    // Example with restartGpsTime 5: after a start at time 0 with no data, the
                    // tick at 5000 fails the strict test 5000 > 5000, and the tick at 10_000
                    // passes.
                    !dataIn &&
                            (System.currentTimeMillis() - startTimeMs > (SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L)) &&
                            startTimeMs != 0L
                }
                .filter { (System.currentTimeMillis() - restartTime) > ((SharedRepository.config.sdkConfig.etcConfig.restartGpsTime * 1000L) - 1000L) }
                .subscribe({
                    kmStatusPublisher.onNext(KMStatus.GPS_RESTART_COUNT)
                    restartTime = System.currentTimeMillis()
                }, {})
    }

    /**
     * The subject passes on only items emitted after subscription. subscribeOn moves only the
     * subscription, so fixes are still delivered on the main looper thread that emits them.
     */
    override fun getDataFlowable(): Flowable<KMLocation> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    fun getGnssDataFlowable(): Flowable<GnssInfo> {
        return gnssStatusPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun getRawDataFlowable(): Flowable<Location> {
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    /**
     * Injected data goes into the same subject as real satellite callbacks, so subscribers cannot
     * tell the two apart.
     */
    fun passGnssSimulationData(data: GnssInfo) {
        gnssStatusPublisher.onNext(data)
    }

    @SuppressLint("MissingPermission")
    override fun start(): Boolean {
        // Before Android 12 the GPS provider needs fine permission; from then on coarse is enough.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ) {
            // This returns without touching running, so a later start after permission is granted
            // can still register.
            kmStatusPublisher.onNext(KMStatus.NO_LOCATION_PERMISSION)
            return false
        }

        // The also block sets running to true in both branches, so a second start returns false
        // without registering twice.
        return if (!running.get()) {
            // The cached fix goes straight into sharedLastGps and does not pass through the
            // listener checks.
            val lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lastLocation != null) {
                LocationSDK.sendLog("D08, lastGps $lastLocation")
                SharedRepository.sharedLastGps.set(KMLocation(lastLocation))
            }

            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, minTimeMs, minDistance, locationListener, Looper.getMainLooper()
            )
            // The executor overload of registerGnssStatusCallback exists only from API 30, so
            // older devices get no satellite status from this source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                locationManager.registerGnssStatusCallback(LocationSDK.kmLocMainExecutor, gnssStatusCallback)
            }

            // This is set after registration, so the first-callback delay and the restart check
            // measure from the moment updates were requested.
            startTimeMs = System.currentTimeMillis()
            LocationSDK.sendLog("A12, $tag Start!")
            true
        } else {
            false
        }.also { running.set(true) }
    }

    override fun stop(): Boolean {
        // running is cleared in both branches, so a second stop returns false.
        return if (running.get()) {
            locationManager.removeUpdates(locationListener)
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback)
            LocationSDK.sendLog("A13, $tag Stop!")
            true
        } else {
            false
        }.also { running.set(false) }
    }
}
