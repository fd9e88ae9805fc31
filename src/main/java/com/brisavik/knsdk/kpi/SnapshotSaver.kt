/*
 * Writes one CSV row per navigation record from KpiMonitor.kpiDtos into a SnapShot/Data folder.
 * save switches to the log dispatcher and hands its arguments to SnapshotWriter. Before writing,
 * the writer turns each DTO's stored start readings into deltas or averages against fresh samples
 * from KpiMonitor and PacketStats. A null instanceKey flushes every DTO and clears the map, while
 * a non-null key writes and removes only that entry.
 */
package com.brisavik.knsdk.kpi

import com.brisavik.knsdk.KNGetZipDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.MemoryBudget
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.packetreport.PacketStats
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * widthFactor and heightFactor are written as raw columns and, when every DTO is flushed, inverted
 * into the two derived columns.
 */
class SnapshotSaver(
    private val instanceKey: String?,
    private val widthFactor: Float,
    private val heightFactor: Float,
    private val stats: AbstractMapRenderer.FrameTimer
) {
    /**
     * Suspends the caller until the CSV write completes on the log dispatcher.
     */
    suspend fun save() {
        val coroutineScope = CoroutineScope(CoroutineDispatchers.LoggerDispatchers.logDispatcher)

        withContext(coroutineScope.coroutineContext) {
            val writer = SnapshotWriter(instanceKey, widthFactor, heightFactor, stats)
            writer.write()
        }
    }

    private class SnapshotWriter(
        private val instanceKey: String?,
        private val widthFactor: Float,
        private val heightFactor: Float,
        private val stats: AbstractMapRenderer.FrameTimer
    ) {
        fun write() {
            try {
                // Falls back to KNGetZipDir when external files storage is unavailable. mkdirs
                // creates the nested SnapShot/Data path.
                val dirPath = (KNSDK.appContext.getExternalFilesDir(null)?.toString()
                    ?: KNGetZipDir()) + File.separator + "SnapShot" + File.separator + "Data"
                val dirFile = File(dirPath)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }

                // A null key flushes all DTOs, so each stored DTO ends up with its own row.
                if (instanceKey == null) {
                    KpiMonitor.kpiDtos.keys.forEach { id ->
                        val dto = KpiMonitor.kpiDtos[id]
                        if (dto != null) {
                            // The start date, start name and goal name form the file name, so
                            // records sharing them append to one file.
                            val filePath =
                                dirFile.toString() + File.separator + dto.getFormattedStartDate() + "-" + dto.startName + "-" + dto.goalName + ".csv"
                            val file = File(filePath)
                            val exists = file.exists()
                            val dateFormat = SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault())

                            // dataUsage holds the byte count from the start; for example, 10,000
                            // at the start and 60,000 now gives 50,000, printed as about 48.8 kb.
                            dto.dataUsage = PacketStats.getTotalBytes() - dto.dataUsage
                            // Start level minus current level; 80 then 65 records 15.
                            dto.batteryPct = dto.batteryPct - KpiMonitor.readBatteryLevel()
                            // Averages the stored value with one new sample; 200 and 300 give 250.
                            dto.memUsage = (dto.memUsage + KpiMonitor.sampleMemory(dto)) / 2f
                            dto.deviceTempAvg = (dto.deviceTempAvg + KpiMonitor.sampleTemperature(dto)) / 2.0
                            dto.deviceCpuAvg = (KpiMonitor.sampleCpu(dto) + dto.deviceCpuAvg) / 2
                            dto.batteryAmount = dto.batteryAmount - KpiMonitor.sampleBatteryCharge()

                            // The inverse of the raw factor; a widthFactor of 0.5 gives 2.0.
                            val fpsEffective = 1f / widthFactor
                            val frameTimeAvg = 1f / heightFactor

                            // Opens the file in append mode with autoflush, so earlier rows are
                            // kept and the header is written only when the file was new.
                            val writer = PrintWriter(FileOutputStream(file.toString(), true), true)
                            if (!exists) {
                                writer.println("TransId, 길안내 시작 timestamp, 출발지, 도착지, 배터리 사용량(총합), 발열(평균), 발열(최고), CPU 사용량(평균), CPU 사용량(최고), 메모리 사용량(평균), 데이터 사용량(총합), 도착 timestamp, 배터리 사용량(Amh), FPS(평균), FPS(최저), frame working time(평균), frame working time(최고), draw call(평균), draw call(최대)")
                            }

                            // Reads startDate with !!, so a null start date throws, skips clear,
                            // and lands in the catch below. The last two columns are always 0.0
                            // and 0.
                            writer.println(
                                "${dto.transId}, ${dateFormat.format(dto.startDate!!.time)}, ${dto.startName}, ${dto.goalName}, " +
                                    "${dto.batteryPct}, ${dto.deviceTempAvg}, ${dto.deviceTempHigh}, " +
                                    "${dto.deviceCpuAvg}, ${dto.deviceCpuHigh}, ${dto.memUsage}(${MemoryBudget.maxMemoryUnits}) mb, " +
                                    "${dto.dataUsage / 1024f} kb, ${dateFormat.format(Calendar.getInstance(Locale.getDefault()).time)}, " +
                                    "${dto.batteryAmount}, $widthFactor, $heightFactor, $fpsEffective, $frameTimeAvg, 0.0, 0"
                            )

                            writer.close()
                        }
                    }
                    // Runs only when no write threw, emptying the map after every DTO has been
                    // written.
                    KpiMonitor.kpiDtos.clear()
                } else {
                    // The single-key path uses the renderer's frame timer instead of the raw
                    // factors for the derived columns.
                    val dto = KpiMonitor.kpiDtos[instanceKey]
                    if (dto != null) {
                        val filename =
                            dirFile.toString() + File.separator + dto.getFormattedStartDate() + "-" + dto.startName + "-" + dto.goalName + ".csv"
                        val file = File(filename)
                        val exists = file.exists()
                        val dateFormat = SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault())

                        dto.dataUsage = PacketStats.getTotalBytes() - dto.dataUsage
                        dto.batteryPct = dto.batteryPct - KpiMonitor.readBatteryLevel()
                        dto.memUsage = (dto.memUsage + KpiMonitor.sampleMemory(dto)) / 2
                        dto.deviceTempAvg = (dto.deviceTempAvg + KpiMonitor.sampleTemperature(dto)) / 2.0
                        dto.deviceCpuAvg = (KpiMonitor.sampleCpu(dto) + dto.deviceCpuAvg) / 2
                        dto.batteryAmount = dto.batteryAmount - KpiMonitor.sampleBatteryCharge()

                        // Scales adjustedFps by 1/0.815; 40.75 becomes 50.0, which gives 0.02
                        // after inversion.
                        val fpsEffective = stats.adjustedFps / 0.815f
                        val frameWorkMs = stats.windowMillis
                        val fpsEffectiveMs = 1f / fpsEffective
                        // The inverse of windowMillis; 16 gives 0.0625.
                        val frameTimeAvg = 1f / frameWorkMs

                        val writer = PrintWriter(FileOutputStream(file.toString(), true), true)
                        if (!exists) {
                            writer.println("TransId, 길안내 시작 timestamp, 출발지, 도착지, 배터리 사용량(총합), 발열(평균), 발열(최고), CPU 사용량(평균), CPU 사용량(최고), 메모리 사용량(평균), 데이터 사용량(총합), 도착 timestamp, 배터리 사용량(Amh), FPS(평균), FPS(최저), frame working time(평균), frame working time(최고), draw call(평균), draw call(최대)")
                        }

                        writer.println(
                            "${dto.transId}, ${dateFormat.format(dto.startDate!!.time)}, ${dto.startName}, ${dto.goalName}, " +
                                "${dto.batteryPct}, ${dto.deviceTempAvg}, ${dto.deviceTempHigh}, ${dto.deviceCpuAvg}, ${dto.deviceCpuHigh}, " +
                                "${dto.memUsage}(${MemoryBudget.maxMemoryUnits}) mb, ${dto.dataUsage / 1024f} kb, " +
                                "${dateFormat.format(Calendar.getInstance(Locale.getDefault()).time)}, ${dto.batteryAmount}, " +
                                "$widthFactor, $heightFactor, $fpsEffectiveMs, $frameTimeAvg, 0.0, 0"
                        )

                        writer.close()
                    }
                    // Removes the key even when no DTO was found for it.
                    KpiMonitor.kpiDtos.remove(instanceKey)
                }
            } catch (e: Exception) {
                // Errors are only printed, so save returns normally and any entries not yet
                // removed stay in the map.
                e.printStackTrace()
            }
        }
    }
}
