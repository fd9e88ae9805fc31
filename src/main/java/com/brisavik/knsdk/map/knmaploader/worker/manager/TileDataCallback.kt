/*
 * Turns a finished tile download into a record with key, version, data and md5 fields. On success
 * the record first goes to the cache service's texture callback, if one is set, under the tile's
 * table name and mesh key. An equal map is then passed to onResult. On failure the error is only
 * forwarded to onResult.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.mapdata2.MapCacheService
import java.io.Serializable

internal class TileDataCallback(
  private val onResult: ((KNError?, Map<String, Serializable?>?) -> Unit)?,
  private val tile: UpdateWorkData,
  private val md5: String,
) : (KNError?, ByteArray?) -> Unit {

  override fun invoke(error: KNError?, bytes: ByteArray?) {
    when {
      error != null -> {
        onResult?.invoke(error, null)
      }

      else -> {
        MapCacheService.textureCallback?.onRecord(
          tile.tableName,
          tile.meshKey,
          mapOf("key" to tile.meshKey, "version" to tile.version, "data" to bytes, "md5" to md5),
        )
        onResult?.invoke(null, mapOf("key" to tile.meshKey, "version" to tile.version, "data" to bytes, "md5" to md5))
      }
    }
  }
}
