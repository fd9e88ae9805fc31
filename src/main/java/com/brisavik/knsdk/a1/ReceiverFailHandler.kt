/*
 * Writes a receiver failure message to a log named after the active renderer's maxTileX, on the
 * logger dispatcher.
 */
package com.brisavik.knsdk.a1

import com.brisavik.knsdk.common.util.KNLogWriter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class ReceiverFailHandler(
    private val properties: KNMapParkingLotProperties,
    private val failMessage: String?
) {
    suspend fun handle(): Unit = withContext(CoroutineScope(CoroutineDispatchers.LoggerDispatchers.autoLogger).coroutineContext) {
        properties.controlManager?.activeRenderer()?.let { renderer ->
            failMessage?.let {
                KNLogWriter.writeLog(true, it, "ReceiverFailReact_${renderer.maxTileX}")
                KNLogWriter.writeLog(true, "\n", "ReceiverFailReact_${renderer.maxTileX}")
            }
        }
    }
}
