/*
 * Collects coded style results until the expected count arrives, then reports once: a fixed C000
 * error if any result carried an error, otherwise the outcome of a load job run on the read loader
 * dispatcher with the collected map.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StyleLoadCountCallback(
    private val count: Ref.IntRef,
    private val failed: Ref.BooleanRef,
    private val results: Ref.ObjectRef<HashMap<Int, Map<String, Serializable>>>,
    private val expected: Ref.IntRef,
    private val callback: ((KNError?) -> Unit)?,
    private val loader: MapLoader2.MapDataLoader
) : (Int, Map<String, Serializable>, KNError?) -> Unit {

    /**
     * Example: with expected 3, codes 0, 1 and 2 where code 1 carries an error give count 3 and
     * failed true, so C000 is reported; a repeated code overwrites its map entry but still counts.
     */
    override fun invoke(code: Int, result: Map<String, Serializable>, error: KNError?) {
        count.element++;
        if (!failed.element && error != null) {
            failed.element = true;
        }
        results.element.put(code, result);

        // The equality check fires only once, so calls past the expected count never report again.
        if (count.element == expected.element) {
            if (failed.element) {
                val error = KNError("C000", "Style load fail. not have data.");
                callback?.invoke(error);
            } else {
                CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                    LoadWithRefJob(loader, results) { callback?.invoke(it) }.run()
                }
            }
        }
    }
}
