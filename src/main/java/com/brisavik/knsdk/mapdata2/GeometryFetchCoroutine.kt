/*
 * Requests the "geometry" resource for the store's parking lot at the given level and key, then
 * passes the callback the returned bytes, or null on error.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType

internal class GeometryFetchCoroutine(
	private val source: MapDataStore,
	private val level: Int,
	private val key: String,
	private val callback: (ByteArray?) -> Unit
) {

	suspend fun fetch() {
		source.updateResource(
			"geometry",
			level,
			source.parkingLotId,
			source.parkingLotUrl,
			key,
			KNHttpRequestType.KNHttpRequestType_Resource,
			null
		) { error, map ->
			val bytes = if (error == null) {
				// Success requires a non-null map; a missing or non-ByteArray "data" entry gives
				// null.
				map!!["data"] as? ByteArray
			} else {
				null
			}
			callback(bytes)
		}
	}

}
