/*
 * Queues one image cache entry, built from its index, expiry and key, onto the data source's
 * queueD; with no queue present the call does nothing.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.state2.MapSettings

internal class DispatchRequestAction(
    private val index: Int,
    private val expireTime: Int,
    private val key: String
) {

    suspend operator fun invoke() {
        MapCacheService.dataSource.queueD
            ?.let {
                // The parking lot version is read at invoke time, so the entry carries the setting
                // current then.
                val data = ImageCacheEntry(
                    index,
                    expireTime,
                    key,
                    MapSettings.parkinglotVersion
                )

                it.add(index, data, key)
            }
    }
}
