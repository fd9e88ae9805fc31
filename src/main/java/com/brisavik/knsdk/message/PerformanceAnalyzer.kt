/*
 * Gathers rendering and device measurements on one background handler thread and turns them into
 * analytics log entries. Callers post "put" messages that carry samples keyed by a Long in
 * msg.obj. The handler buffers them in maps owned by that thread, then schedules delayed "update"
 * or "send" messages that average the buffers, hand the results to the shared analytics log
 * manager and clear them. Thermal data works as a loop: a battery check either posts a thermal
 * report or re-arms itself, and each thermal report schedules the next check a minute later.
 */
package com.brisavik.knsdk.message

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.FtItem
import com.brisavik.knsdk.analytix.FtItemsLog
import com.brisavik.knsdk.analytix.LevelItemsLog
import com.brisavik.knsdk.analytix.LocationLog
import com.brisavik.knsdk.analytix.RerouteCauseLog
import com.brisavik.knsdk.analytix.ThermalItems
import com.brisavik.knsdk.analytix.ThermalReportMessage
import com.brisavik.knsdk.common.category.toByte
import com.brisavik.knsdk.common.network.analytixlog.KNThermalState
import com.brisavik.knsdk.render.RouteObjectFactory
import com.brisavik.knsdk.state2.MapSettings
import java.util.concurrent.ConcurrentHashMap

internal class PerformanceAnalyzer {

    /**
     * Every buffer below is read and written only from inside handleMessage, so all access runs on
     * the looper's single thread and needs no locking.
     */
    internal class AnalyzerHandler(looper: Looper) : Handler(looper) {
        /**
         * Counts mesh-load update passes; averages are only flushed to the log on every 60th pass.
         */
        private var tickCount = 0

        /**
         * Raw frame-time samples per key, averaged into avgFrameTimeInfoList and then cleared on
         * each update pass.
         */
        private val frameTimeInfoList = mutableMapOf<Long, MutableList<FtItem>>()
        private val avgFrameTimeInfoList = mutableMapOf<Long, FtItem>()
        private val frameTimeTransId = mutableMapOf<Long, String>()

        private val gpuErrorInfoList = mutableMapOf<Long, MutableList<RerouteCauseLog>>()
        private val gpuTransId = mutableMapOf<Long, String>()

        /**
         * The thermal report sends this snapshot before replacing it, so each report carries the
         * previous measurement and the first one carries these zero values.
         */
        private var lastSnapshot = ThermalItems(0L, 0L, 0, KNThermalState.initial, 0, 0)

        private var lastTransId = ""

        private val requestInfoList = mutableMapOf<Long, LocationLog>()

        /**
         * Each entry is one sample map from level id to load time; the samples build up across
         * update passes until the mesh log is sent.
         */
        private val meshLoadInfoList = mutableMapOf<Long, MutableList<HashMap<Int, Float>>>()
        private val meshLoadAvgInfoList = mutableMapOf<Long, FloatArray?>()
        private val meshLoadTransId = mutableMapOf<Long, String>()

        /**
         * Message codes are compared in turn, and any code not listed falls into the final branch
         * that cancels pending send messages.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SEND_FRAME_TIME_LOG) {
                for (key in avgFrameTimeInfoList.keys) {
                    if (avgFrameTimeInfoList[key] != null) {
                        KNSDK.sharedAnalytixLogManager()?.addLog(
                            FtItemsLog(
                                ftItems = avgFrameTimeInfoList[key]!!,
                                distance = key,
                                tranId = frameTimeTransId[key] ?: ""
                            )
                        )
                    }
                }
                // Clearing here means an average is logged once; the per-key transaction ids are
                // kept.
                avgFrameTimeInfoList.clear()
            } else if (msg.what == MSG_UPDATE_FRAME_TIME_INFO) {
                // For each key, only strictly positive samples count toward the mean, so zero or
                // negative timings are left out of both the sum and the count.
                for (key in frameTimeInfoList.keys) {
                    var avg = 0f
                    var count = 0
                    frameTimeInfoList[key]?.forEach {
                        val value = it.value
                        if (value > 0f) {
                            avg += value
                            count++
                        }
                    }
                    avg /= count.toFloat()

                    // With idBase at 12500 this gives (12500 - 10000) / 1000 + 1 = 3, which is
                    // stored as the item's byte alongside the average.
                    val divisionId = (RouteObjectFactory.idBase.get() - 10000) / 1000 + 1
                    avgFrameTimeInfoList[key] = FtItem(avg, divisionId.toByte())
                }
                frameTimeInfoList.clear()
                // Sending right away, rather than delayed, flushes the averages from this same
                // pass in the next message.
                sendEmptyMessage(MSG_SEND_FRAME_TIME_LOG)
            } else if (msg.what == MSG_PUT_FRAME_TIME_DATA) {
                val activationTime = msg.obj as? Long
                activationTime?.let {
                    // The transaction id is captured when a key first appears, so later samples
                    // for that key keep the id that was current at the start.
                    if (!frameTimeInfoList.containsKey(activationTime)) {
                        frameTimeInfoList[activationTime] = mutableListOf()
                        frameTimeTransId[activationTime] = KNSDK.sharedConnection()?.transId ?: ""
                    }
                    val updateTime = msg.data.getLong("animation")
                    frameTimeInfoList[activationTime]?.add(
                        FtItem(
                            updateTime.toFloat(),
                            (((RouteObjectFactory.idBase.get() - 10000) / 1000) + 1).toByte()
                        )
                    )
                    // Only one update is kept pending, so a stream of samples is averaged at most
                    // once every intervalMs (10 s) rather than once per sample.
                    if (!hasMessages(MSG_UPDATE_FRAME_TIME_INFO)) {
                        sendEmptyMessageDelayed(MSG_UPDATE_FRAME_TIME_INFO, intervalMs)
                    }
                }
            } else if (msg.what == MSG_SEND_GPU_ERROR_LOG) {
                for (key in gpuErrorInfoList.keys) {
                    // Each buffered error is stamped with the transaction id recorded for its key
                    // just before it is logged.
                    if (gpuErrorInfoList[key]?.isNotEmpty() == true) {
                        gpuErrorInfoList[key]?.forEach {
                            it.tranId = gpuTransId[key] ?: ""
                            KNSDK.sharedAnalytixLogManager()?.addLog(it)
                        }
                    }
                }
                gpuErrorInfoList.clear()
            } else if (msg.what == MSG_PUT_GPU_ERROR_DATA) {
                val activationTime = msg.obj as? Long
                activationTime?.let {
                    if (!gpuErrorInfoList.containsKey(activationTime)) {
                        gpuErrorInfoList[activationTime] = mutableListOf()
                        // As with frame times, the id comes from the connection at the first error
                        // for this key.
                        gpuTransId[activationTime] = KNSDK.sharedConnection()?.transId ?: ""
                    }
                    val gpuError = msg.data.getString("gpuError")
                    gpuError?.let {
                        gpuErrorInfoList[activationTime]?.add(
                            RerouteCauseLog(
                                it,
                                ""
                            )
                        )
                    }

                    // GPU errors are batched for intervalMs * 10, i.e. 100 s, from the first error
                    // in an empty window.
                    if (!hasMessages(MSG_SEND_GPU_ERROR_LOG)) {
                        sendEmptyMessageDelayed(MSG_SEND_GPU_ERROR_LOG, intervalMs * 10)
                    }
                }
            } else if (msg.what == MSG_PUT_THERMAL_DATA) {
                // These values come from the bundle built by sendThermalChangeData, which fills
                // every key read here.
                val activationTime = msg.data?.getLong("activationTime")!!
                val durationTime = msg.data?.getLong("durationTime")!!
                val activeRenderCount = msg.data?.getInt("activeRenderCount")!!
                val state = classifyTemperature(msg.data?.getFloat("temp")!!)
                val chargeType = msg.data?.getByte("chargeType")!!
                val carConnected = msg.data?.getByte("carConnected")!!

                lastTransId = KNSDK.sharedConnection()?.transId ?: ""
                KNSDK.sharedAnalytixLogManager()?.addLog(
                    ThermalReportMessage(
                        thermalItems = lastSnapshot,
                        tranId = lastTransId
                    )
                )
                lastSnapshot = ThermalItems(
                    activationTime,
                    durationTime,
                    activeRenderCount,
                    state,
                    chargeType,
                    carConnected
                )

                // A check is always scheduled 60 s after a thermal report, keeping the battery
                // polling loop alive after reportBatteryStatus stops re-arming itself.
                sendEmptyMessageDelayed(MSG_CHECK_BATTERY_STATUS, intervalMs * 6)
            } else if (msg.what == MSG_CHECK_BATTERY_STATUS) {
                // Runs on this handler's thread, so reportBatteryStatus either posts a thermal
                // message or reschedules this check.
                reportBatteryStatus()
            } else if (msg.what == MSG_SEND_MESH_LOAD_LOG) {
                try {
                    for (key in meshLoadAvgInfoList.keys) {
                        // The array index is the level id, and only levels whose average is above
                        // zero produce a log entry.
                        meshLoadAvgInfoList[key]?.forEachIndexed { index, fl ->
                            if (fl > 0f) {
                                KNSDK.sharedAnalytixLogManager()?.addLog(
                                    LevelItemsLog(
                                        levelItems = Pair(index, fl),
                                        distance = key,
                                        tranId = meshLoadTransId[key] ?: "",
                                        flag = ((RouteObjectFactory.idBase.get() - 10000) / 1000 + 1).toByte()
                                    )
                                )
                            }
                        }
                    }
                    meshLoadAvgInfoList.clear()
                } catch (e: Exception) {
                }
            } else if (msg.what == MSG_PUT_MESH_LOAD_DATA) {
                // The payload is read as a HashMap<Int, Float>; a bundle value of any other type
                // becomes null and adds no sample, and exceptions in this branch are discarded.
                try {
                    val activationTime =  (msg.obj as? Long)
                    activationTime?.let {
                        if (!meshLoadInfoList.containsKey(activationTime)) {
                            meshLoadInfoList[activationTime] = mutableListOf()
                            meshLoadTransId[activationTime] = KNSDK.sharedConnection()?.transId ?: ""
                        }
                        val times = msg.data?.getSerializable("loadTime") as? HashMap<Int, Float>
                        times?.let {
                            meshLoadInfoList[activationTime]?.add(it)
                        }
                        // Only one mesh update is kept pending, so a pass runs at most once every
                        // 10 s while samples keep arriving.
                        if (!hasMessages(MSG_UPDATE_MESH_LOAD_INFO)) {
                            sendEmptyMessageDelayed(MSG_UPDATE_MESH_LOAD_INFO, intervalMs)
                        }
                    }
                } catch (e: Exception) {
                }
            } else if (msg.what == MSG_PUT_LOCATION_DATA) {
                val activationTime = msg.obj as? Long
                activationTime?.let {
                    val receiveInfoTime = msg.data?.getFloat("receiveInfoTime", 0f) ?: 0f
                    val downloadBinaryTime = msg.data?.getFloat("downloadBinaryTime", 0f) ?: 0f
                    // A location entry is kept only when both timings are positive; a second valid
                    // entry with the same key replaces the first.
                    if (receiveInfoTime > 0f && downloadBinaryTime > 0f) {
                        requestInfoList[activationTime] = LocationLog(
                            receiveInfoTime,
                            downloadBinaryTime,
                            activationTime,
                            KNSDK.sharedConnection()?.transId ?: ""
                        )
                    }
                }
                // The send is queued behind any messages already waiting, so several puts that
                // arrive close together are logged in one pass.
                if (!hasMessages(MSG_SEND_LOCATION_LOG)) {
                    sendEmptyMessage(MSG_SEND_LOCATION_LOG)
                }
            } else if (msg.what == MSG_UPDATE_MESH_LOAD_INFO) {
                try {
                    // Sample maps {0: 2.0, 1: 4.0} and {0: 4.0} give sums {0: 6.0, 1: 4.0} and
                    // counts {0: 2, 1: 1}, so the averages are 3.0 for level 0 and 4.0 for level
                    // 1.
                    for (key in meshLoadInfoList.keys) {
                        val avgInfo = HashMap<Int, Float>()
                        val count = HashMap<Int, Int>()
                        meshLoadInfoList[key]?.forEach {
                            it.keys.forEach { levelId ->
                                if (!avgInfo.containsKey(levelId)) {
                                    avgInfo[levelId] = 0f
                                }
                                avgInfo[levelId] = (avgInfo[levelId] ?: 0f) + (it[levelId] ?: 0f)
                                val levelCount = (count[levelId] ?: 0)
                                count[levelId] = levelCount + 1
                            }
                        }
                        avgInfo.keys.forEach { level ->
                            val avg = if (avgInfo[level] == null) {
                                0f
                            } else {
                                (avgInfo[level] ?: 0f) / (count[level] ?: 0).toFloat()
                            }
                            // The array for a key is created once, on the first level written for
                            // it, and reused on later passes.
                            meshLoadAvgInfoList[key] ?: run {
                                // The size is the number of distinct level ids in the map data, or
                                // 5 when there is no map data or it reports no levels.
                                val levelSize = if (MapSettings.mapData?.hasLevels() != false) {
                                    val mapData = MapSettings.mapData
                                    if (mapData != null) {
                                        val map = mutableMapOf<Int, Boolean>()
                                        mapData.levels.forEach {
                                            map[it.levelId] = true
                                        }
                                        map.keys.count()
                                    } else {
                                        5
                                    }
                                } else {
                                    5
                                }
                                meshLoadAvgInfoList[key] = FloatArray(levelSize)
                            }
                            // Writes the running average into the slot for this level id; any
                            // exception from this write lands in the empty catch below.
                            meshLoadAvgInfoList[key]?.set(level, avg)
                        }
                    }
                    // Until 60 passes have run, the method returns here without clearing
                    // meshLoadInfoList, so later averages cover every sample since the last send.
                    tickCount++
                    if (tickCount < 6 * 10) {
                        return
                    }
                    tickCount = 0
                    meshLoadInfoList.clear()

                    sendEmptyMessage(MSG_SEND_MESH_LOAD_LOG)
                } catch (e: Exception) {
                }
            } else if (msg.what == MSG_SEND_LOCATION_LOG) {
                for (key in requestInfoList.keys) {
                    requestInfoList[key]?.let {
                        KNSDK.sharedAnalytixLogManager()?.addLog(it)
                    }
                }
                requestInfoList.clear()
            } else {
                // Cancels queued sends (and thermal puts) without logging their buffered data;
                // buffers themselves are left as they are.
                removeMessages(MSG_SEND_FRAME_TIME_LOG)
                removeMessages(MSG_SEND_GPU_ERROR_LOG)
                removeMessages(MSG_PUT_THERMAL_DATA)
                removeMessages(MSG_SEND_MESH_LOAD_LOG)
                removeMessages(MSG_SEND_LOCATION_LOG)
            }
        }
    }

    companion object {
        const val MSG_SEND_FRAME_TIME_LOG = 1
        const val MSG_PUT_FRAME_TIME_DATA = 7
        const val MSG_PUT_MESH_LOAD_DATA = 9
        const val MSG_UPDATE_FRAME_TIME_INFO = 17
        const val MSG_UPDATE_MESH_LOAD_INFO = 19

        const val MSG_SEND_GPU_ERROR_LOG = 5
        const val MSG_PUT_GPU_ERROR_DATA = 11

        const val MSG_PUT_THERMAL_DATA = 2
        const val MSG_CHECK_BATTERY_STATUS = 18

        const val MSG_SEND_MESH_LOAD_LOG = 3
        const val MSG_PUT_LOCATION_DATA = 10
        const val MSG_SEND_LOCATION_LOG = 4


        /**
         * Shared across threads through ConcurrentHashMap.
         */
        val stringCache = ConcurrentHashMap<Int, String>()

        /**
         * Base period in milliseconds; the other delays are multiples of it (60 s for battery
         * checks, 100 s for GPU errors, 600 s for the forced thermal report).
         */
        const val intervalMs = 10000L

        /**
         * Time and level of the last thermal report; the initial state marks that nothing has been
         * reported yet.
         */
        private var lastThermal = System.currentTimeMillis() to KNThermalState.initial
        /**
         * Seconds added up over every thermal report sent so far, passed along with each report.
         */
        private var totalDuration: Long = 0L

        /**
         * Created when the companion is first used, starting a dedicated looper thread that all
         * messages run on.
         */
        internal val handler = AnalyzerHandler(HandlerThread("analyzer_handler_${PerformanceAnalyzer()}").apply { start() }.looper)

        /**
         * A negative value matches no range and falls to nominal.
         */
        private fun classifyTemperature(temperature: Float): KNThermalState {
            // Ranges use inclusive upper bounds: 35.0 is nominal, 35.2 is fair, 40.0 is fair and
            // 45.0 is serious.
            return when {
                temperature in 0f..35f -> KNThermalState.nominal
                temperature > 35f && temperature <= 40f -> KNThermalState.fair
                temperature > 40f && temperature <= 45f -> KNThermalState.serious
                temperature > 45f -> KNThermalState.critical
                else -> KNThermalState.nominal
            }
        }

        /**
         * Passing a null receiver to registerReceiver returns the sticky battery broadcast without
         * registering anything, so this reads the current battery state once.
         */
        internal fun reportBatteryStatus() {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val intent: Intent? = KNSDK.appContext.registerReceiver(null, intentFilter)
            intent?.let {
                // Read here but not passed on in the shown code.
                val status: Int = it.getIntExtra(BatteryManager.EXTRA_STATUS, -1)

                val chargeStatus = it.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

                // A reading of 352 becomes 35.2 and is classified as fair.
                val batteryTemp = (it.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f) // Unit is deci-degree Celsius
                val currentLevel = classifyTemperature(batteryTemp)

                val now = System.currentTimeMillis()
                // classifyTemperature never returns initial, so on the first call levelChanged is
                // true and a report with zero duration is sent.
                val levelChanged = lastThermal.second != currentLevel
                val duration = if (lastThermal.second == KNThermalState.initial) {
                    0L
                } else {
                    now - lastThermal.first
                }
                // Forces a report when the level has stayed the same for over 600 000 ms, i.e. 10
                // minutes.
                val check = duration > intervalMs * 10 * 6
                // Duration is measured from the last sent change and is added only when a report
                // is sent, so each interval is counted once.
                if (levelChanged || check) {
                    totalDuration += duration / 1000
                }
                // Both report branches reset the reference time to now, so the next duration is
                // measured from this report.
                if (levelChanged) {
                    lastThermal = now to currentLevel
                    sendThermalChangeData(
                        lastThermal.first,
                        totalDuration,
                        batteryTemp,
                        chargeStatus
                    )
                } else if (check){
                    lastThermal = now to currentLevel
                    sendThermalChangeData(
                        lastThermal.first,
                        totalDuration,
                        batteryTemp,
                        chargeStatus
                    )
                } else {
                    // Removing any pending check before posting keeps a single battery check
                    // queued.
                    if (handler.hasMessages(MSG_CHECK_BATTERY_STATUS)) {
                        handler.removeMessages(MSG_CHECK_BATTERY_STATUS)
                    }
                    handler.sendEmptyMessageDelayed(MSG_CHECK_BATTERY_STATUS, intervalMs * 6)
                }
            }
        }

        private fun sendThermalChangeData(
            activationTime: Long,
            totalDuration: Long,
            batteryTemp: Float,
            chargeStatus: Int
        ) {
            // Bundle keys must match the ones read in the MSG_PUT_THERMAL_DATA branch.
            val thermalData = Message().apply {
                val data = Bundle()
                data.putLong("durationTime", totalDuration)
                data.putLong("activationTime", activationTime)

                // The raw idBase value is stored as the render count, unlike the divided value
                // used by the other logs.
                data.putInt("activeRenderCount", RouteObjectFactory.idBase.get())

                data.putFloat("temp", batteryTemp)
                data.putByte("chargeType", chargeStatus.toByte())
                data.putByte("carConnected", KNSDK.carInterface.toByte())

                what = MSG_PUT_THERMAL_DATA

                this.data = data
            }
            handler.sendMessage(thermalData)
        }

        /**
         * Callable from any thread; it only posts a message, and the handler thread buffers the
         * error.
         */
        fun reportGpuError(
            activationTime: Long,
            logMessage: String
        ) {

            val gpuErrorData = Message().apply {
                val data = Bundle()
                data.putString("gpuError", logMessage)

                what = MSG_PUT_GPU_ERROR_DATA
                // The key is activationTime plus the current idBase, so the same activation time
                // with a different idBase starts a separate batch with its own transaction id.
                obj = activationTime + RouteObjectFactory.idBase.get()
                this.data = data
            }
            handler.sendMessage(gpuErrorData)

        }
    }
}
