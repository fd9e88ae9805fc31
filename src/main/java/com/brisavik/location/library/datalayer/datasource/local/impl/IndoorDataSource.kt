/*
 * Gates a BLE-based location source behind a started flag, a one-second minimum gap between start
 * attempts and between stops, and, on Android 12 and later, the BLUETOOTH_SCAN runtime permission.
 * start() reports the permission outcome on kmStatusPublisher. getDataFlowable() and
 * getRawDataFlowable() expose the inherited publishers as buffered flows subscribed on the SDK
 * main executor, and each location is logged in the SANDBOX and ALPHA phases.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

class IndoorDataSource : DataSource<Any, KMLocation>() {
    /**
     * Minimum gap in milliseconds, applied separately between start() attempts and between stop()
     * calls.
     */
    private val minIntervalMillis = 1000

    private var lastStartTime = 0L
    private var lastStopTime = 0L
    var isBlacklistDevice: Boolean? = null

    private val contextLazy = lazy { LocationSDK.applicationContext }
    private val started = AtomicBoolean(false)

    override fun getDataFlowable(): Flowable<KMLocation> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnNext {
                if (KMLocationManager.phase === KMPhase.SANDBOX || KMLocationManager.phase === KMPhase.ALPHA) {
                    LocationSDK.sendLog(it)
                }
            }
    }

    override fun getRawDataFlowable(): Flowable<Any> {
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    fun setBackgroundFlag(flag: Boolean) {
    }

    fun setSandboxFlag(flag: Boolean) {
    }

    fun setRegionId(regionId: Int) {
    }

    fun setUserId(userId: String) {
    }

    override fun start(): Boolean {
        // lastStartTime is stamped before the permission check, so a denied attempt also blocks
        // retries: after a denial at t=5000, a call at 5600 returns false without re-checking (600
        // < 1000), and a call at 6000 checks again.
        if (!started.get() && (System.currentTimeMillis() - lastStartTime) >= minIntervalMillis) {
            lastStartTime = System.currentTimeMillis()
            // Below Android 12 this check is skipped, so start succeeds without any Bluetooth
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                    contextLazy.value,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                kmStatusPublisher.onNext(KMStatus.NO_BLE_PERMISSION)
                return false
            } else {
                kmStatusPublisher.onNext(KMStatus.OK_BLE_PERMISSION)
                started.set(true)
                return true
            }
        }
        return false
    }

    override fun stop(): Boolean {
        // Only a started source can stop, and at most once per second; a stop within 1000 ms of
        // the previous stop returns false and leaves it started.
        if (started.get() && (System.currentTimeMillis() - lastStopTime) >= minIntervalMillis) {
            lastStopTime = System.currentTimeMillis()
            started.set(false)
            return true
        }
        return false
    }
}
