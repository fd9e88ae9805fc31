/*
 * Polls the device's cell information once per second while location permission is held and turns
 * the LTE cells into LteInfo snapshots pushed to simulationDataPublisher. start() checks
 * ACCESS_FINE_LOCATION, then runs an interval whose ticks read cells from TelephonyManager. On
 * Android 10 and later the read is asynchronous through requestCellInfoUpdate, and before that it
 * is synchronous through allCellInfo; both paths build the snapshot with createLteInfo.
 * getDataFlowable() exposes the snapshots on the SDK main executor and logs each one in the
 * SANDBOX and ALPHA phases. The running flag turns repeated start() and stop() calls into no-ops.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoLte
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.local.model.Lte
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class LteDataSource : DataSource<List<CellInfo>, LteInfo>() {

    private val tag = "LteDataSource"
    private val contextLazy = lazy { LocationSDK.applicationContext }

    private val intervalMillis = 1000L

    private val running = AtomicBoolean(false)

    /**
     * Builds a snapshot stamped with the current time; null input or input with no LTE cells gives
     * an empty cell list and networkOperator 0, and non-LTE CellInfo entries are dropped.
     */
    private fun createLteInfo(cellInfo: List<CellInfo>?): LteInfo {
        val lteInfo = LteInfo()

        val currentTimeMillis = System.currentTimeMillis()
        lteInfo.timestamp = currentTimeMillis
        lteInfo.ltes = arrayListOf()
        lteInfo.networkOperator = 0

        cellInfo?.run {
            val ltes = filterIsInstance<CellInfoLte>()

            for (lte in ltes) {
                val networkOperator =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On Android 9 and later the combined operator string is preferred, with
                        // the MNC alone used when it is null; older versions read only the MNC.
                        lte.cellIdentity.mobileNetworkOperator ?: lte.cellIdentity.mnc.toString()
                    } else {
                        lte.cellIdentity.mnc.toString()
                    }

                val lteNetworkOperator = networkOperator.toIntOrNull()
                // Text that is not an integer, or is 100000 or more, leaves the earlier value in
                // place; "45005" is stored, so with several LTE cells the last cell with a usable
                // operator wins.
                if (lteNetworkOperator != null && lteNetworkOperator < 100000) {
                    lteInfo.networkOperator = lteNetworkOperator
                }

                val lteLocal =
                    Lte(lte.cellIdentity.ci.toLong(), lte.cellSignalStrength.rsrp.toDouble(), lte.cellIdentity.earfcn, lte.cellIdentity.pci)
                lteInfo.ltes?.add(lteLocal)
            }
        }

        return lteInfo
    }

    override fun getDataFlowable(): Flowable<LteInfo> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnNext {
                if (KMLocationManager.phase === KMPhase.SANDBOX || KMLocationManager.phase === KMPhase.ALPHA) {
                    LocationSDK.sendLog(it)
                }
            }
    }

    override fun getRawDataFlowable(): Flowable<List<CellInfo>> {
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun start(): Boolean {
        // A missing permission returns false before the running check, so start() fails this way
        // even while polling is already active.
        if (ActivityCompat.checkSelfPermission(
                contextLazy.value,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        if (!running.get()) {
            // The first tick fires at once and then every second, on RxJava's default computation
            // scheduler for interval, because no subscribeOn is applied.
            subscription = Flowable.interval(0, intervalMillis, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .subscribe({
                    val systemService = contextLazy.value.getSystemService(Context.TELEPHONY_SERVICE)

                    systemService.run {
                        // If the service is not a TelephonyManager, the cast gives null: on
                        // Android 10 and later nothing is requested that tick, while older
                        // versions emit an empty snapshot through createLteInfo(null).
                        val telephonyManager = (systemService as? TelephonyManager)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The callback runs on the SDK main executor and emits once per
                            // completed update, apart from the tick that requested it.
                            telephonyManager?.requestCellInfoUpdate(
                                LocationSDK.kmLocMainExecutor,
                                object : TelephonyManager.CellInfoCallback() {
                                    override fun onCellInfo(cellInfo: List<CellInfo>) {
                                        simulationDataPublisher.onNext(createLteInfo(cellInfo))

                                    }

                                    override fun onError(errorCode: Int, detail: Throwable?) {
                                        // A failed update emits nothing for that tick, and any
                                        // exception thrown by the base callback is caught and
                                        // dropped.
                                        try {
                                            super.onError(errorCode, detail)
                                        } catch (e: Exception) {
                                        }
                                    }
                                })

                        } else {
                            simulationDataPublisher.onNext(createLteInfo(telephonyManager?.allCellInfo))
                        }
                    }
                }, {
                    // An exception in the tick handler ends this interval while running stays
                    // true, so later start() calls do not resubscribe until stop() runs.
                    ErrorLogger.log(it, StringBuilder("E03, LteDataSource error "), LocationSDK)
                })

            LocationSDK.sendLog("A12, $tag Start!")
            running.set(true)
        }

        // Returns true both when polling was just started and when it was already running.
        return true
    }

    override fun stop(): Boolean {
        if (running.get()) {
            subscription?.dispose()
            subscription = null
            LocationSDK.sendLog("A13, $tag Stop!")
            running.set(false)
        }

        return true
    }
}
