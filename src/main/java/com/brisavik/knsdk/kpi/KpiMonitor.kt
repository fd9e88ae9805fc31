/*
 * Samples per-id device readings (memory, CPU load, battery temperature and charge) into KpiDTO
 * records held in kpiDtos, folding each reading into high, low and halving running-average fields.
 * A background loop, launched when the object initializes, drains pendingIds on each pass and
 * samples only ids that also have an entry in kpiDtos. Between passes the loop parks its
 * continuation in pendingContinuations while running is set and paused is not, so resuming that
 * continuation drives the next pass. CPU load comes from sysfs frequency files read through a cat
 * child process.
 */
package com.brisavik.knsdk.kpi

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Debug
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.dispatch.CoroutineDispatchers.LoggerDispatchers
import java.io.File
import java.io.InputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.Scanner
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object KpiMonitor {
    // id : kpi dto
    data class KpiDTO(
        var transId: String? = null,
        var startDate: Calendar? = null,
        var startName: String? = null,
        var goalName: String? = null,
        var dataUsage: Long = 0,
        var batteryPct: Float = 0f,
        var memUsageHigh: Float = 0f,
        var memUsageLow: Float = 0f,
        var memUsage: Float = 0f,
        var deviceTempHigh: Double = 0.0,
        var deviceTempLow: Double = 0.0,
        var deviceTempAvg: Double = 0.0,
        var deviceCpuHigh: Int = 0,
        var deviceCpuLow: Int = 0,
        var deviceCpuAvg: Int = 0,
        var batteryAmount: Float = 0f,
        val fps: Float = 0f
    ) {
        /**
         * Returns a String in the pattern yyMMdd_HH_mm when startDate is set, otherwise the
         * current epoch milliseconds as a Long, hence the Any return type.
         */
        fun getFormattedStartDate(): Any {
            if (startDate == null) {
                return System.currentTimeMillis()
            }
            val sdf: DateFormat = SimpleDateFormat("yyMMdd_HH_mm", Locale.getDefault())
            return sdf.format(startDate!!.getTime())
        }
    }


    /**
     * Records keyed by id; the sampling loop looks up each queued id here and skips ids with no
     * entry.
     */
    internal val kpiDtos = HashMap<String, KpiDTO>()

    /**
     * Refilled by updateMemory before each read.
     */
    private val memoryInfo = Debug.MemoryInfo().also { Debug.getMemoryInfo(it) }

    /**
     * Counts the entries under the cpu directory that CpuDirFilter accepts; a null listing or any
     * exception falls back to 1. Computed once, it sizes the frequency array.
     */
    private val cpuCount: Int = try {
        // Get directory containing CPU info
        val dir = File("/sys/devices/system/cpu/")
        // Filter to only list the devices we care about
        val files = dir.listFiles(CpuDirFilter())
        // Return the number of cores (virtual CPU devices)
        files?.size ?: 1
    } catch (e: Exception) {
        // Return one if an exception occurs
        1
    }

    /**
     * Gate for parking the sampling loop; the loop's own helper coroutine sets it to true after
     * each pass.
     */
    internal val running = AtomicBoolean(false)
    fun sampleBatteryCharge() = readBatteryCharge()

    fun sampleMemory(kpiDto: KpiDTO): Float = updateMemory(kpiDto)
    fun sampleCpu(kpiDto: KpiDTO): Int = computeCpuUsage(kpiDto)
    fun sampleTemperature(kpiDto: KpiDTO): Double = readTemperature(kpiDto)

    /**
     * BATTERY_PROPERTY_CHARGE_COUNTER is in microampere-hours, so scaling by 0.001 gives mAh, e.g.
     * 3,000,000 becomes 3000.0.
     */
    private fun readBatteryCharge(): Float {
        val bm =
            KNSDK.appContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batLevel = (bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER))
        return 0.001f * batLevel
    }

    fun readBatteryLevel(): Float {
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything.
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                KNSDK.appContext.registerReceiver(null, ifilter)
            }

        // The result is a fraction, not a percent: level 57 over scale 100 gives 0.57. With no
        // intent both values default to 100, and with missing extras both are -1, so either case
        // yields 1.0.
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 100
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 100

        return level.toFloat() / scale.toFloat()
    }

    fun getKpiDtos(): HashMap<String, KpiDTO> = kpiDtos

    private fun updateMemory(kpiDto: KpiDTO): Float {
        // Refills the shared memoryInfo; totalPss and otherPss are in KB and each is cut to whole
        // MB separately, e.g. 204800 and 51200 give 200 + 50 = 250.
        Debug.getMemoryInfo(memoryInfo)
        val value = (memoryInfo.totalPss / 1024L) + (memoryInfo.otherPss / 1024L)
        kpiDto.memUsageHigh = max(kpiDto.memUsageHigh, value.toFloat())
        kpiDto.memUsageLow = min(kpiDto.memUsageLow, value.toFloat())
        return value.toFloat()
    }

    private fun readCpuFrequencies(): IntArray {
        // Two slots per core: index 2k holds core k's current frequency and 2k+1 its maximum; when
        // a core's read throws, any slot not yet written keeps 0.
        val freqs = IntArray(cpuCount * 2)
        for (i in freqs.indices step 2) {
            try {
                // First item stores the current CPU frequency
                freqs[i] = readSysFileInt(
                    "/sys/devices/system/cpu/cpu${i / 2}/cpufreq/scaling_cur_freq"
                )
                // Second item stores the maximum frequency supported by the CPU
                freqs[i + 1] = readSysFileInt(
                    "/sys/devices/system/cpu/cpu${i / 2}/cpufreq/cpuinfo_max_freq"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return freqs
    }

    private fun computeCpuUsage(kpiDto: KpiDTO): Int {
        var result = 0
        try {
            val frequencies = readCpuFrequencies()
            val normalized = mutableListOf<Int>()

            // Zero entries, from failed reads or empty files, are dropped before the values are
            // paired.
            frequencies.filter { it != 0 }.forEach { normalized.add(it) }

            var usage = 0f

            // Each pair gives a percent of maximum, folded in by halving, so later cores weigh
            // more: 50% then 100% gives 50, then (100+50)/2 = 75.
            for (i in 0..normalized.size - 1 step 2) {
                val result =
                    normalized[i] / normalized[i + 1].toFloat() * 100f
                usage =
                    (result + usage) / (if (i == 0) 1f else 2f)
            }

            // Scaled by 0.65 and truncated, so 75 becomes 48; any exception leaves 0, which is
            // still fed into the high and low fields.
            result = (usage * 0.65f).toInt()
        } catch (e: Exception) {
        }

        kpiDto.deviceCpuHigh = max(result, kpiDto.deviceCpuHigh)
        kpiDto.deviceCpuLow = min(result, kpiDto.deviceCpuLow)
        return result
    }

    private fun readTemperature(kpiDto: KpiDTO): Double {
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                KNSDK.appContext.registerReceiver(null, ifilter)
            }

        batteryStatus?.let { intent ->
            val temperature: Int = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
            val temperatureCelsius: Double = temperature / 10.0
            kpiDto.deviceTempHigh = Math.max(kpiDto.deviceTempHigh, temperatureCelsius)
            kpiDto.deviceTempLow = Math.min(kpiDto.deviceTempLow, temperatureCelsius)
            return temperatureCelsius
        }

        // With no battery intent, 0.0 is returned and the high and low fields are left unchanged.
        return 0.0
    }

    private fun readSysFileInt(path: String): Int {
        var result: Int
        try {
            // Reads the file through a cat child process and joins all output lines; empty output
            // maps to 0, and a non-numeric line makes parseInt throw.
            val process = ProcessBuilder()
                .command("/system/bin/cat", path)
                .start()
            val output: InputStream = process.inputStream
            val line = StringBuilder()
            val scanner = Scanner(output)
            while (scanner.hasNextLine()) {
                line.append(scanner.nextLine())
            }
            val lineStr = line.toString()
            result = if (lineStr.isEmpty()) {
                0
            } else {
                Integer.parseInt(lineStr)
            }
        } catch (e: Exception) {
            // Every failure is rethrown wrapped, so readCpuFrequencies catches it per core.
            throw Exception(e)
        }

        return result
    }

    /**
     * Constant true, so the sampling loop's break is never taken.
     */
    val enabled = true

    /**
     * Holds the sampling loop's parked continuation, keyed by the log dispatcher's toString();
     * resuming that entry lets the loop continue.
     */
    internal val pendingContinuations = HashMap<String, Continuation<Unit>>()

    /**
     * While true, the loop skips both parking points and keeps draining pendingIds.
     */
    internal val paused = AtomicBoolean(false)
    /**
     * Ids waiting for one sampling pass; poll removes each id, so an id must be queued again to be
     * sampled again.
     */
    internal val pendingIds = LinkedList<String>()

    init {
        // Launched once, on the log dispatcher, when the object initializes.
        CoroutineScope(LoggerDispatchers.logDispatcher).async(CoroutineName("kpi_init")) {
            withContext(CoroutineScope(LoggerDispatchers.logDispatcher).coroutineContext) {
                while (true) {
                    if (!enabled) {
                        break
                    }

                    // pause
                    if (running.get() && !paused.get()) {
                        // Parks the loop until the stored continuation is resumed; each park
                        // overwrites the same map key.
                        suspendCancellableCoroutine<Unit> { continuation ->
                            pendingContinuations[LoggerDispatchers.logDispatcher.toString()] =
                                continuation
                        }
                    }

                    while (!pendingIds.isEmpty()) {
                        val id = pendingIds.poll()
                        if (id != null) {
                            val logData = kpiDtos[id]
                            if (logData != null) {
                                // Each average halves toward the new sample: memUsage 0 followed
                                // by readings of 200 gives 100, then 150. deviceCpuAvg uses
                                // integer division.
                                logData.memUsage = (logData.memUsage + sampleMemory(logData)) / 2
                                logData.deviceTempAvg = (logData.deviceTempAvg + sampleTemperature(logData)) / 2
                                logData.deviceCpuAvg = (logData.deviceCpuAvg + sampleCpu(logData)) / 2
                            }
                        }
                    }


                    // pause
                    if (running.get() && !paused.get()) {
                        suspendCancellableCoroutine<Unit> { continuation ->
                            pendingContinuations[LoggerDispatchers.logDispatcher.toString()] =
                                continuation
                        }
                    }

                    // pauseRequest
                    CoroutineScope(LoggerDispatchers.logDispatcher).async(CoroutineName("kpi_pauseRequest")) {
                        withContext(CoroutineScope(LoggerDispatchers.logDispatcher).coroutineContext) {
                            // Once this helper runs, the next pass parks at the first check,
                            // because running is true and paused is false.
                            running.set(true)
                            paused.set(false)
                        }
                    }.start()
                }
            }
        }.start()
    }
}
