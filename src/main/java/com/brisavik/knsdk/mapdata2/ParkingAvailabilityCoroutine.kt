/*
 * Converts a JSON payload of per-key parking states into a map from key to parking type to
 * availability, then passes it to the callback with a date.
 */
package com.brisavik.knsdk.mapdata2

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ParkingAvailabilityCoroutine(
	private val keys: List<String>,
	private val callback: (Map<String, Map<String, Boolean>>, Date) -> Unit,
	private val timestamp: Long?,
	private val payload: JSONObject?
) {

	suspend fun CoroutineScope.fetch() {
		withContext(coroutineContext) {
			val result = hashMapOf<String, Map<String, Boolean>>()

			val obj = payload

			// Keys missing from the payload are skipped, so a null payload yields an empty map.
			keys.forEach { key ->
				val json = obj?.optJSONObject(key) ?: return@forEach
				val modified = hashMapOf<String, Boolean>()

				// Only the exact string "AVAILABLE" becomes true; any other value becomes false.
				json.keys().forEach { parkingTypeKey ->
					modified[parkingTypeKey] =
						json.optString(parkingTypeKey) == "AVAILABLE"
				}

				result[key] = modified
			}

			val now = Date(timestamp ?: System.currentTimeMillis())

			callback(result, now)
		}
	}

}
