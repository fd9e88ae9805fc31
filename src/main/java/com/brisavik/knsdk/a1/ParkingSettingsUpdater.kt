/*
 * Logs a parking-settings change on the logger dispatcher. It records the ids and floor name
 * passed to the constructor next to the current and previous values held in the shared properties
 * object, so both sides appear together in one log. Nothing is written unless a control manager
 * with an active renderer exists.
 */
package com.brisavik.knsdk.a1

import com.brisavik.knsdk.common.util.KNLogWriter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class ParkingSettingsUpdater(
    private val properties: KNMapParkingLotProperties,
    private val settingType: Int,
    private val prevSettingId: Int,
    private val newValueId: Int,
    val floorName: String
) {
    suspend fun update(): Unit = withContext(CoroutineScope(CoroutineDispatchers.LoggerDispatchers.autoLogger).coroutineContext) {
        // A settingType of 0 tags the entries ParkingLots, and any other value tags them
        // FloorNames.
        val logCategory = when (settingType) {
            0 -> "ParkingLots"
            else -> "FloorNames"
        }
        // The log name is built from the active renderer's maxTileX, so entries are grouped per
        // renderer.
        properties.controlManager?.activeRenderer()?.let { renderer ->
            KNLogWriter.writeLog(true, "[$logCategory][In-RenderSetValue] prevSettId : $prevSettingId, newValueId: $newValueId --> floorName: $floorName", "ValueSettings_${renderer.maxTileX}")
            KNLogWriter.writeLog(true, "[$logCategory][In-ViewInjection] prevSettId : ${properties.previousParkingLotId}, newValueId: ${properties.parkingLotId} --> floorName: ${properties.floorName}, prevFloorName: ${properties.previousFloorName}", "ValueSettings_${renderer.maxTileX}")
            // A bare newline after the two entries separates this update from the next one in the
            // same log.
            KNLogWriter.writeLog(true, "\n", "ValueSettings_${renderer.maxTileX}")
        }
    }

}
