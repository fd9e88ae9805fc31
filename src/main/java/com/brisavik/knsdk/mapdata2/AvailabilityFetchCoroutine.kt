/*
 * Takes the JSON object stored under a key in a response and turns it into a map from each entry
 * name to a flag, then passes that map and a date to the callback.
 */
package com.brisavik.knsdk.mapdata2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Date
import java.util.HashMap

suspend fun CoroutineScope.availabilityFetch(
    response: JSONObject?,
    key: String,
    callback: (Map<String, Boolean>, Date) -> Unit,
    timestamp: Long?
) {
    withContext(coroutineContext) {
        val data = response?.optJSONObject(key)
        // Nothing is reported when the response is null or has no object under the key.
        if (data != null) {
            val statusMap = HashMap<String, Boolean>()
            val keys = data.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // For example, {"A":"AVAILABLE","B":"FULL"} gives A=true and B=false.
                statusMap[k] = data.optString(k) == "AVAILABLE"
            }
            // A null timestamp falls back to the current time.
            val date = Date(timestamp ?: System.currentTimeMillis())
            callback.invoke(statusMap, date)
        }
    }
}
