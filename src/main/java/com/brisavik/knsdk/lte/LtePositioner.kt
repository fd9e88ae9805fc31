/*
 * Turns the device's LTE cell measurements and GPS fixes into server requests, and passes the
 * positions that come back to a KNLTEReceiver. startPositioning registers the object with
 * CellSignalMonitor, starting a shared one-second poll timer if none exists, and with the shared
 * GPS manager. After that, each GPS fix is posted to the gps endpoint and each non-empty cell
 * batch to the ltes endpoint. A complete position in an ltes reply is converted to KATEC and
 * delivered as KNGPSData. When either error counter passes four, or on disconnect or
 * finishPositioning, stopPositioning unregisters everything and posts a debug report.
 */
package com.brisavik.knsdk.lte

import android.annotation.SuppressLint
import android.location.Location
import android.telephony.CellInfo
import android.telephony.CellInfoLte
import com.brisavik.knsdk.KNGPSProvider
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.cellsignal.CellSignalListener
import com.brisavik.knsdk.cellsignal.CellSignalMonitor
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.gps.IsValidKATEC
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.KNLocationReceiver
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.KNDriveGuidance
import com.brisavik.knsdk.guidance.knlteuploader.KNLTEPositioningFinishState
import com.brisavik.knsdk.guidance.knlteuploader.KNLTEReceiver
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import org.json.JSONArray
import org.json.JSONObject

/*
 * File: lte/LtePositioner.kt
 * ---------------------
 * Sends LTE positioning requests to the network and receives KATEC coordinates as a result.
 * */
internal class LtePositioner : CellSignalListener, KNLocationReceiver {
    //------------------------------------------------------------------------------
    // # Members
    private var running = false
    /**
     * Set from the delegate in startPositioning and cleared in stopPositioning;
     * applyPositionResponse delivers positions only while it is non-null.
     */
    private var lteReceiver: KNLTEReceiver? = null
    /**
     * Force-unwrapped when GPS and cell requests are built, so startPositioning must set it before
     * those callbacks arrive; stopPositioning leaves it set.
     */
    private var transId: String? = null  // trans_id
    /**
     * Also force-unwrapped in requests; updateRoute replaces it with the route's drkey.
     */
    private var drKey: String? = null // drkey
    /**
     * Read only by sendDebugReport; it is 0 when updateRoute finds no link at the matched
     * distance.
     */
    private var linkId: Long = 0         // 현재 경로의 link_id.
    /**
     * Counts ltes posts that failed at network level and is reset by any reply; the fifth
     * consecutive failure (count > 4) stops with CL003.
     */
    private var networkErrorCount = 0    // 네트워크 에러 회수.
    /**
     * Raised when a reply has result false or lacks a complete position, and reset only after a
     * complete position; passing 4 stops with CL001.
     */
    private var serverErrorCount = 0     // 서버 에러 회수.
    /**
     * KATEC point of the last delivered position, reported in the debug report; it keeps the
     * IntPoint() default until a first delivery.
     */
    private var lastPosition: IntPoint = IntPoint()

    //------------------------------------------------------------------------------
    // # Implementation
    fun startPositioning(aTransId: String, aDrKey: String, delegate: KNDriveGuidance) {
        // Makes a second start a no-op while running, so the ids and delegate passed to that call
        // are ignored.
        if (!running) {
            KNLogToTag(
                "ltePositioning", "====> LTE Positioning 시작."
            )

            transId = aTransId
            drKey = aDrKey
            running = true
            lteReceiver = delegate

            // Locking the monitor makes the registration and timer start atomic with
            // stopPositioning's removal and cancel; the contains check prevents duplicate
            // registration.
            synchronized(CellSignalMonitor) {
                val listeners = CellSignalMonitor.listeners
                if (!listeners.contains(this)) {
                    listeners.add(this)
                    // One timer is shared by all listeners; it polls immediately and then every
                    // 1000 ms on a non-daemon thread.
                    if (CellSignalMonitor.pollTimer == null) {
                        val timer = Timer("ltesignalTimer", false)
                        timer.schedule(CellSignalMonitor.PollTask(), 0, 1000)
                        CellSignalMonitor.pollTimer = timer
                    }
                }
            }
            // Because of the ?. call, a missing GPS manager skips GPS posting while cell polling
            // still runs.
            KNSDK.sharedGpsManager()?.requestLocationUpdate(this)
        }
    }

    fun finishPositioning() {
        // CL000 is the state reported for a normal finish.
        stopPositioning(KNLTEPositioningFinishState.KNLTEPositioningFinishState_CL000)
    }

    fun updateRoute(aMapMatching: MatchingResult, aRoute: KNRoute) {
        // Looks up the route link at the map-matched distance so that linkId reflects the current
        // link.
        val electRouteDist = aMapMatching.electRouteDist
        val routeLink = aRoute.findRouteLink(electRouteDist)
        linkId = routeLink?.linkId ?: 0
        drKey = aRoute.drkey
    }

    //------------------------------------------------------------------------------
    // # Private
    private fun stopPositioning(state: KNLTEPositioningFinishState) {
        // The guard makes stopping idempotent: callbacks may call this several times, but only the
        // first call unregisters and sends a report.
        if (running) {
            KNLogToTag(
                "ltePositioning", "====> LTE Positioning 종료."
            )
            running = false
            // ltes replies that arrive after this line still update counters but no longer deliver
            // positions.
            lteReceiver = null

            synchronized(CellSignalMonitor) {
                val listeners = CellSignalMonitor.listeners
                listeners.remove(this)
                // The timer is cancelled only when no listener is left.
                if (listeners.isEmpty()) {
                    CellSignalMonitor.pollTimer?.let {
                        it.cancel()
                        CellSignalMonitor.pollTimer = null
                    }
                }
            }
            KNSDK.sharedGpsManager()?.stopLocationUpdate(this)
            // The report uses linkId, transId and lastPosition as they are at stop time.
            sendDebugReport(state)
        }
    }

    /**
     * Mock fixes are ignored and never posted.
     */
    override fun didReceiveLocationDataFromMock(aLocation: Location) {
    }

    override fun didReceiveLocationData(aGpsData: KNGPSData, aLocation: Location) {
        // Locks the same monitor as the cell and debug posts while reading transId and drKey.
        synchronized(this) {
            val jsonDic = JSONObject().apply {
                // Absent or NaN values fall back to sentinels: 0 for accuracy, bearing and speed,
                // -1000 for altitude, and -1 for speed and vertical accuracy.
                put("accuracy", if (aLocation.hasAccuracy() && !aLocation.accuracy.isNaN()) (aLocation.accuracy) else 0)
                put("altitude", if (aLocation.hasAltitude() && !aLocation.altitude.isNaN()) (aLocation.altitude) else -1000)
                put("angle", if (aLocation.hasBearing() && !aLocation.bearing.isNaN()) (aLocation.bearing) else 0)
                put("gps_time", aLocation.time)
                // ms_time is the device clock at send time, while gps_time is the fix's own time.
                put("ms_time", Calendar.getInstance(Locale.getDefault()).timeInMillis)
                put("provider", aLocation.provider)
                put("speed", if (aLocation.hasSpeed() && !aLocation.speed.isNaN()) (aLocation.speed) else 0)
                put("speed_accuracy", if (aLocation.hasSpeedAccuracy() && !aLocation.speedAccuracyMetersPerSecond.isNaN()) aLocation.speedAccuracyMetersPerSecond else -1)
                put("vertical_accuracy", if (aLocation.hasVerticalAccuracy() && !aLocation.verticalAccuracyMeters.isNaN()) aLocation.verticalAccuracyMeters else -1)
                // KATEC coordinates are truncated toward zero, e.g. 312345.9 becomes 312345.
                put("x", aGpsData.pos.x.toInt())
                put("y", aGpsData.pos.y.toInt())
                put("trans_id", transId!!)
                put("drkey", drKey!!)
            }
            KNLog("==> JSONDic : " + "\n" + "\n" + jsonDic)
            // The reply only reaches GpsSendCallback's logging and affects neither error counter.
            KNAbsRetrofitClient.startPost(HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer("api/v1/fin/gps"), jsonDic, GpsSendCallback))
        }
    }

    private object GpsSendCallback : (ByteArray?, KNError?) -> Unit {
        private fun handleGpsSendResult(e: KNError?, bs: ByteArray?) {
            if (e != null) {
                KNLog("KN_GW_URL_FIN_GPS Network Error")
                return
            }
            // A null body ends handling without a log.
            val jsonDic = bs?.let { JsonUtils2.bytesToJSONObject(it) } ?: return
            if (jsonDic.optBoolean("result")) {
                KNLog("KN_GW_URL_FIN_GPS Send Complete!!!")
            } else {
                KNLog("KN_GW_URL_FIN_GPS Send Server Error : ${jsonDic.optString("error_code")}, ${jsonDic.optString("error_message", "")}")
            }
        }

        override fun invoke(bytes: ByteArray?, error: KNError?) {
            handleGpsSendResult(error, bytes)
        }
    }

    private object DebugSendCallback : (ByteArray?, KNError?) -> Unit {
        private fun handleDebugSendResult(e: KNError?, bs: ByteArray?) {
            if (e != null) {
                KNLog("KN_GW_URL_FIN_DEBUG Send Network Error")
                return
            }
            val jsonDic = bs?.let { JsonUtils2.bytesToJSONObject(it) } ?: return
            if (jsonDic.optBoolean("result")) {
                KNLog("KN_GW_URL_FIN_DEBUG Send Complete!!!")
            } else {
                KNLog("KN_GW_URL_FIN_DEBUG Server Error : ${jsonDic.optString("error_code")}, ${jsonDic.optString("error_message", "")}")
            }
        }

        override fun invoke(bytes: ByteArray?, error: KNError?) {
            handleDebugSendResult(error, bytes)
        }
    }

    /**
     * transId is not force-unwrapped here; if it is null, org.json's put drops the key.
     */
    private fun sendDebugReport(state: KNLTEPositioningFinishState) {
        synchronized(this) {
            val jsonDic = JSONObject().apply {
                put("code", state.code)
                put("link_id", linkId)
                put("message", state.msg)
                put("trans_id", transId)
                put("x", lastPosition.x)
                put("y", lastPosition.y)
            }
            KNLog("==> JSONDic : " + "\n" + "\n" + jsonDic)
            KNAbsRetrofitClient.startPost(HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer("api/v1/fin/debug"), jsonDic, DebugSendCallback))
        }
    }

    /**
     * Cell monitoring losing its connection ends positioning with CL002.
     */
    override fun onDisconnected() {
        stopPositioning(KNLTEPositioningFinishState.KNLTEPositioningFinishState_CL002)
    }

    @SuppressLint("NewApi")
    override fun onCellInfoUpdated(aCellInfos: List<CellInfo>) {
        // A var, because an invalid earfcn replaces it with an empty array.
        var array = JSONArray()
        if (aCellInfos.isNotEmpty()) {
            // An empty or null operator code is sent as JSON null rather than "".
            fun getNullOrString(string: String?): Any = if (string.isNullOrEmpty()) {
                JSONObject.NULL
            } else {
                string
            }

            for (cellInfo in aCellInfos) {
                if (cellInfo is CellInfoLte) {
                    val cellIdentity = cellInfo.cellIdentity
                    // Values go through Short, so the unavailable value Integer.MAX_VALUE becomes
                    // -1 and fails the range check; only PCIs 0 to 503 are kept.
                    val pci = cellIdentity.pci.toShort()
                    if ((pci >= 0) && (pci < 504)) {
                        val earfcn = cellIdentity.earfcn.toShort()
                        // One negative earfcn discards the whole batch, including cells already
                        // added, so nothing is posted for this update.
                        if (earfcn < 0) {
                            array = JSONArray()
                            break
                        }
                        val dbm = cellInfo.cellSignalStrength.dbm.toShort()
                        val rssnr = cellInfo.cellSignalStrength.rssnr.toShort()
                        val ci = cellInfo.cellIdentity.ci
                        val networkOperator = getNullOrString(CellSignalMonitor.getOperatorCode())
                        val jsonDic = JSONObject()
                        jsonDic.put("dbm", dbm)
                        jsonDic.put("ci", ci)
                        jsonDic.put("earfcn", earfcn)
                        // kci is always sent as -1.
                        jsonDic.put("kci", -1)
                        jsonDic.put("network_operator", networkOperator)
                        jsonDic.put("pci", pci)
                        jsonDic.put("rssnr", rssnr)
                        array.put(jsonDic)
                    }
                }
            }
        }
        // Empty batches, from no LTE cells or a discarded batch, send nothing and leave the
        // counters alone.
        if (array.length() > 0) {
            synchronized(this) {
                val jsonDic = JSONObject().apply {
                    put("ltes", array)
                    put("ms_time", Calendar.getInstance(Locale.getDefault()).timeInMillis)
                    put("trans_id", transId!!)
                    put("drkey", drKey!!)
                }
                KNLog("==> JSONDic : " + "\n" + "\n" + jsonDic)
                // The lambda captures this, so replies update this object's counters and can stop
                // positioning.
                KNAbsRetrofitClient.startPost(HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer("api/v1/fin/ltes"), jsonDic) { bytes: ByteArray?, error: KNError? ->
                    if (error != null) {
                        networkErrorCount++
                        if (networkErrorCount > 4) {
                            // stopPositioning's guard turns calls after the first into no-ops.
                            stopPositioning(KNLTEPositioningFinishState.KNLTEPositioningFinishState_CL003)
                        }
                    } else {
                        // Any reply resets the network count, even one that then counts as a
                        // server error.
                        networkErrorCount = 0
                        val jsonDic = bytes?.let { JsonUtils2.bytesToJSONObject(it) }
                        if (jsonDic?.optBoolean("result") == true) {
                            KNLog("LTE Positioning Send Complete!!!")
                            applyPositionResponse(jsonDic)
                        } else {
                            // A false result and an unparsed or null body both count here.
                            serverErrorCount++
                            if (serverErrorCount > 4) {
                                stopPositioning(KNLTEPositioningFinishState.KNLTEPositioningFinishState_CL001)
                            }
                            // Only a parsed body has an error code to log.
                            if (jsonDic != null) {
                                KNLog("LTE Positioning Send Server Error : ${jsonDic.optString("error_code")}, ${jsonDic.optString("error_message", "")}")
                            }
                        }
                    }
                })
            }
        }
    }

    private fun applyPositionResponse(response: JSONObject) {
        val position = response.optJSONObject("position")
        // All nine position fields must be present and non-null; otherwise the reply counts as a
        // server error.
        if (position != null && (!position.isNull("x") && !position.isNull("y") && !position.isNull("lat") && !position.isNull("lng") && !position.isNull("ms_time") && !position.isNull("accuracy") && !position.isNull("altitude") && !position.isNull("angle")) && !position.isNull("speed")) {
            // Prefer the KATEC conversion of lat/lng, fall back to the server's x/y.
            val result = WGS84ToKATEC(position.optDouble("lng"), position.optDouble("lat"))
            // If the lat/lng conversion is not valid KATEC, the server's x/y are used, or -1 where
            // they cannot be read as ints.
            var isValidKATEC = IsValidKATEC(result)
            val x = if (isValidKATEC) result.x else position.optInt("x", -1).toDouble()
            val y = if (isValidKATEC) result.y else position.optInt("y", -1).toDouble()
            // optInt truncates decimals, so an accuracy of 12.7 becomes 12.
            val accuracy = position.optInt("accuracy", -1)
            val altitude = position.optInt("altitude", -1)
            val timeMillis = position.optLong("ms_time", -1)
            val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
            // The timestamp comes from the server's ms_time, not from the device clock.
            calendar.timeInMillis = timeMillis
            val angle = position.optInt("angle", -1)
            val speed = position.optInt("speed", -1)
            lteReceiver?.let {
                val data = KNGPSData()
                // lastPosition is updated only when a receiver is attached.
                lastPosition = IntPoint(x.toInt(), y.toInt())
                data.provider = KNGPSProvider.KNGPSProvider_FIN
                data.valid = true
                data.pos = DoublePoint(x, y)
                data.altitude = altitude
                // The single accuracy figure fills both hdop and vdop.
                data.hdop = accuracy
                data.vdop = accuracy
                data.timestamp = calendar
                data.angle = angle
                data.speed = speed
                data.posTrust = true
                data.speedTrust = true
                data.angleTrust = true
                data.isOrigin = true
                it.didReceiveLteData(data)
            }
            // Reset even when no receiver took the position.
            serverErrorCount = 0
        } else {
            serverErrorCount++
            if (serverErrorCount > 4) {
                stopPositioning(KNLTEPositioningFinishState.KNLTEPositioningFinishState_CL001)
            }
        }
    }
}
