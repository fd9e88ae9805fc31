package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.MapLoader2.MapDataLoader
import com.brisavik.knsdk.common.objects.KNError
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The ref lets another step fill in the map after this job is built; parse failures go to onError.
 */
internal class LoadWithRefJob(
    private val loader: MapDataLoader,
    private val resultRef: Ref.ObjectRef<HashMap<Int, Map<String, Serializable>>>,
    private val onError: (KNError?) -> Unit
) {
    suspend fun run() {
        // The referenced map is read when the job runs, not when it is created
        loader.parseMapInfo(resultRef.element, onError)
    }
}
