/*
 * Records one cache load result: the error, cleared when the metadata key is 3000, is stored in
 * the shared results map under the request's id and passed on; the result map is not read.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.InfoMetaData
import com.brisavik.knsdk.common.objects.KNError
import java.io.Serializable
import kotlin.jvm.internal.Ref

class CacheLoadCallback(
    private val info: InfoMetaData,
    private val results: HashMap<Int, KNError?>,
    private val pair: Pair<Int, Map<String, Serializable>>,
    private val callback: Ref.ObjectRef<(KNError?) -> Unit>
): ((KNError?, Map<String, Serializable?>?) -> Unit) {

    override fun invoke(error: KNError?, result: Map<String, Serializable?>?) {
        var errorState = error
        if (info.key == 3000) {
            errorState = null
        }

        results.put(pair.first, errorState)
        // The function is read from the shared reference at call time, so whatever was last stored
        // there gets the error.
        callback.element.invoke(errorState)

        MapCacheService.updater?.run {
        }
    }
}
