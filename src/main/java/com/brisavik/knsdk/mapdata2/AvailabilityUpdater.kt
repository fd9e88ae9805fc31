/*
 * Reads the object stored under key in an optional JSON payload as a map of name to availability
 * flag, then passes it and a timestamp to a callback. The updater runs the parser in the caller's
 * coroutine context.
 */
package com.brisavik.knsdk.mapdata2

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class AvailabilityUpdater(
    private val json: JSONObject?,
    private val key: String,
    private val callback: (availability: Map<String, Boolean>, extractAt: Date) -> Unit,
    private val timestamp: Long?,
) {

    suspend fun CoroutineScope.update() {
        withContext(coroutineContext) {
            AvailabilityParser(json, key, callback, timestamp).parse()
        }
    }

    class AvailabilityParser(
        private val json: JSONObject?,
        private val key: String,
        private val callback: (availability: Map<String, Boolean>, extractAt: Date) -> Unit,
        private val timestamp: Long?,
    ) {

        fun parse() {
            // If json is null or has no object under key, the callback is never called.
            val availabilityJson = json?.optJSONObject(key)
            availabilityJson?.also { availabilityObject ->
                val availabilityMap = hashMapOf<String, Boolean>()
                for (key in availabilityObject.keys()) {
                    // An entry is true only when its value reads exactly AVAILABLE; any other
                    // value gives false.
                    availabilityMap[key] = availabilityObject.optString(key) == "AVAILABLE"
                }
                // A null timestamp falls back to the current time.
                val extractAt = Date(timestamp ?: System.currentTimeMillis())
                callback(availabilityMap, extractAt)
            }
        }
    }
}
