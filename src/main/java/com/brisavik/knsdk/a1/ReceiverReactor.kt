/*
 * Logs the parking lot id of the first entry in both the previous list and the newly shot list. It
 * runs on the logger dispatcher and writes to a log named from the active renderer's maxTileX.
 */
package com.brisavik.knsdk.a1

import com.brisavik.knsdk.common.util.KNLogWriter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class ReceiverReactor(
    private val properties: KNMapParkingLotProperties,
    private val prevData: List<KNMapParkingLot>?,
    private val shootData: List<KNMapParkingLot>?
) {
    suspend fun react(): Unit = withContext(CoroutineScope(CoroutineDispatchers.LoggerDispatchers.autoLogger).coroutineContext) {
        // Only each list's first lot is read. A null or empty list prints -8381 in its place, so
        // the line is still written.
        properties.controlManager?.activeRenderer()?.let { renderer ->
            KNLogWriter.writeLog(
                true,
                "prevData : ${prevData?.firstOrNull()?.parkingLotId ?: -8381}, refreshWithShootData: ${shootData?.firstOrNull()?.parkingLotId ?: -8381}",
                "ReceiverReact_${renderer.maxTileX}"
            )
            // The newline separates this entry from the next.
            KNLogWriter.writeLog(true, "\n", "ReceiverReact_${renderer.maxTileX}")
        }
    }
}
