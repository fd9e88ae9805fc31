/*
 * Reports the entry with a null error, ignoring the worker's error and leaving the query filter
 * untouched.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError

class ResultCallback(val entry: MeshTileEntry, val callback: (KNError?, MeshTileEntry) -> Unit) : (KNError?) -> Unit {
    override fun invoke(error: KNError?) {
        callback(null, entry)
    }
}
