/*
 * Takes the downloaded bytes for one traffic route tile and either records them on the entry or
 * skips the entry on error. On success the entry goes to the mesh worker with a
 * TrafficQueryNextCallback. Both paths hand the same list, loader, prefix and callback onward, so
 * the list is worked through one entry per round trip.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

internal class ResourceDataCallback(
    private val entry: RouteTileEntry,
    private val list: ArrayList<RouteTileEntry>,
    private val loader: TileLoader,
    private val prefix: String,
    private val callback: ((KNError?) -> Unit)?,
    private val name1 : String?,
    private val name2 : String
) : (KNError?, ByteArray?) -> Unit {

    override fun invoke(error: KNError?, data: ByteArray?) {
        if (error != null) {
            // The TRAFFIC query filter is cleared for this entry before listener 2 gets the error
            // status.
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TRAFFIC, entry.index, entry.cacheKey)

            MapCacheService.listeners[entry.index]?.onErrorStatus(2, error)
            if (list.isNotEmpty()) {
                // The failed entry is dropped from the shared list before the loader is asked to
                // continue with what remains.
                list.remove(entry); loader.loadTraffic(list, prefix, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }

        MapCacheService.listeners[entry.index]?.onStatus(2)

        // name1, the tag passed in by the caller, becomes the entry's label.
        entry.hitCount = MapSettings.ctlMapVersion
        entry.data = data
        entry.label = name1
        entry.expireTime = 1

        // 하류 콜백
        MapCacheService.meshWorker.loadTrafficMesh(entry, TrafficQueryNextCallback(entry, list, loader, prefix, callback))
    }

}
