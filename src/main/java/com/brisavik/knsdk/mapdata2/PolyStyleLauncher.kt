/*
 * Starts up to three separate coroutines, one for each style group not yet done, so the default
 * poly, search poly and parking lot loads run side by side instead of one after another. Each
 * coroutine makes its RealmCache.loadStyle calls with completion callbacks, then waits on a
 * zero-permit semaphore until every callback has released it, which keeps the coroutine alive
 * until its loads report back. The poly groups use the map URL and version, and the parking group
 * uses the parking lot URL and version. The done flags are only read here.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.RealmCache.StyleLoader
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PolyStyleLauncher(
    private val defaultDone: Ref.BooleanRef,
    private val searchDone: Ref.BooleanRef,
    private val parkingDone: Ref.BooleanRef,
    private val styleLoader: StyleLoader,
    private val defaultParams: Map<String, Serializable>?,
    private val defaultStyleParams: Map<String, Serializable>?,
    private val defaultPath: String?,
    private val defaultType: Int,
    private val searchParams: Map<String, Serializable>?,
    private val searchStyleParams: Map<String, Serializable>?,
    private val searchPath: String?,
    private val searchType: Int,
    private val parkingParams: Map<String, Serializable>?
) {
    /**
     * Returns once the coroutines are launched; the jobs are children of the receiver scope, so
     * whether anything waits for them depends on that scope.
     */
    suspend operator fun CoroutineScope.invoke() {
        if (!defaultDone.element) {
            launch {
                // Starting at zero permits means a release that arrives before acquire is kept as
                // a permit rather than lost, so a fast callback cannot leave the wait hanging.
                val semaphore = Semaphore(0)
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    "poly/poly_default.style",
                    MapSettings.mapVersion,
                    defaultParams,
                    10000
                ) { semaphore.release() }
                // The second load of the pair uses the caller's path and type, next to the fixed
                // default file loaded with type 10000.
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    defaultPath,
                    MapSettings.mapVersion,
                    defaultStyleParams,
                    defaultType
                ) { semaphore.release() }
                // Blocks until both style loads have called back.
                semaphore.acquire(2)
            }
        }
        if (!searchDone.element) {
            launch {
                val semaphore = Semaphore(0)
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    "poly/poly_search.style",
                    MapSettings.mapVersion,
                    searchParams,
                    10001
                ) { semaphore.release() }
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    searchPath,
                    MapSettings.mapVersion,
                    searchStyleParams,
                    searchType
                ) { semaphore.release() }
                // Blocks until both style loads have called back.
                semaphore.acquire(2)
            }
        }
        if (!parkingDone.element) {
            launch {
                val semaphore = Semaphore(0)
                RealmCache.loadStyle(
                    MapSettings.parkinglotUrl,
                    "parkinglot.style",
                    MapSettings.parkinglotVersion,
                    parkingParams,
                    12000
                ) { semaphore.release() }
                // Blocks until the style load has called back.
                semaphore.acquire()
            }
        }
    }
}
