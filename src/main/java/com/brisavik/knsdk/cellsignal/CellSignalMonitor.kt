/*
 * Polls the device's cell information about once a second and passes it to each registered
 * CellSignalListener. Adding the first listener starts a timer whose ticks call requestCellInfo.
 * On API 29 and up, each tick asks TelephonyManager for a fresh update through CellInfoCallback.
 * Older releases register a one-shot SignalStrengthListener on the main looper that reads
 * allCellInfo. When no cellular internet network is active, each tick calls onDisconnected
 * instead. Registration and notification share this object's lock.
 */
package com.brisavik.knsdk.cellsignal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.timer

internal object CellSignalMonitor {
    /**
     * Created by the first addListener call and then kept, since addListener only builds it while
     * it is null.
     */
    internal var pollTimer: Timer? = null
    internal val listeners = CopyOnWriteArrayList<CellSignalListener>()

    fun getOperatorCode(): String? {
        val telephonyManager = KNSDK.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.networkOperator
    }

    fun addListener(receiver: CellSignalListener) {
        synchronized(this) {
            // Adding the same receiver twice does nothing, so no receiver is notified twice per
            // update.
            if (listeners.contains(receiver)) return

            listeners.add(receiver)

            if (pollTimer == null) {
                // Non-daemon timer with zero initial delay and a 1000 ms period, so the first poll
                // runs at once on the timer's thread.
                pollTimer = timer("ltesignalTimer", false, 0, 1000) {
                    requestCellInfo()
                }
            }
        }
    }

    private class CellInfoCallback : TelephonyManager.CellInfoCallback() {
        override fun onCellInfo(cellInfoList: MutableList<CellInfo>) {
            synchronized(CellSignalMonitor) { listeners.forEach { it.onCellInfoUpdated(cellInfoList) } }
        }

        /**
         * Any Exception from the base onError is caught and dropped, so listeners hear nothing
         * about a failed request.
         */
        override fun onError(errorCode: Int, detail: Throwable?) {
            try {
                super.onError(errorCode, detail)
            } catch (e: Exception) {
            }
        }
    }

    private class SignalStrengthListener(private val telephonyManager: TelephonyManager) : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            try {
                telephonyManager.allCellInfo?.also { allCellInfo ->
                    synchronized(CellSignalMonitor) { listeners.forEach { it.onCellInfoUpdated(allCellInfo) } }
                }
            } catch (e: SecurityException) {
                KNLog(e.toString())
            } catch (e: IllegalStateException) {
                KNLog(e.toString())
            }

            // 한번만 불리고 해제함
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE)

            super.onSignalStrengthsChanged(signalStrength)
        }
    }

    /**
     * True only when the active network reports both internet capability and cellular transport; a
     * Wi-Fi-only connection counts as disconnected.
     */
    private fun isConnected(): Boolean {
        val connectivityManager = KNSDK.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return (networkCapabilities != null &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }

    class PollTask : TimerTask() {
        override fun run() = requestCellInfo()
    }

    internal fun requestCellInfo() {
        if (isConnected()) {
            val telephonyManager = KNSDK.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            // On API 29 and later, each tick creates a new CellInfoCallback, and results arrive on
            // the main executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    telephonyManager?.requestCellInfoUpdate(
                        KNSDK.appContext.mainExecutor,
                        CellInfoCallback()
                    )
                } catch (e: IllegalStateException) {
                    // 갱신 요청 실패는 무시한다
                } catch (e: SecurityException) {
                    KNLog(e.toString())
                }
            } else {
                // onSignalStrengthsChanged 리스너는 메인 루퍼에서 등록한다
                Handler(Looper.getMainLooper()).post { listenSignalStrength(telephonyManager) }
            }
        } else {
            // Same lock as addListener and the callbacks, so disconnect notices and registrations
            // do not interleave.
            synchronized(this) {
                listeners.forEach { it.onDisconnected() }
            }
        }
    }

    private fun listenSignalStrength(telephonyManager: TelephonyManager?) {
        telephonyManager?.listen(SignalStrengthListener(telephonyManager), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }
}
