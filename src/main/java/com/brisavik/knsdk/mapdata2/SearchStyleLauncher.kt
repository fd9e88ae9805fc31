/*
 * Applies the same launch-per-group scheme to five style groups: for each group whose shared flag
 * is still false, it starts a separate coroutine, so all unfinished groups load at the same time.
 * Four groups hand off to task objects built from the matching constructor values and run inside
 * the coroutine. The fifth calls RealmCache.loadStyle twice directly and waits on a semaphore for
 * both callbacks. The flags are only read, and invoke returns after launching rather than after
 * the loads finish.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.RealmCache.StyleLoader
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchStyleLauncher(
    private val defaultDone: Ref.BooleanRef,
    private val searchDone: Ref.BooleanRef,
    private val parkingDone: Ref.BooleanRef,
    private val extraDone: Ref.BooleanRef,
    private val polyDone: Ref.BooleanRef,
    private val styleLoader: StyleLoader,
    private val defaultParams: Map<String, Serializable>?,
    private val defaultStyleParams: Map<String, Serializable>?,
    private val defaultPath: String?,
    private val defaultType: Int,
    private val searchParams: Map<String, Serializable>?,
    private val searchStyleParams: Map<String, Serializable>?,
    private val searchPath: String?,
    private val searchType: Int,
    private val parkingParams: Map<String, Serializable>?,
    private val extraParams: Map<String, Serializable>?,
    private val extraStyleParams: Map<String, Serializable>?,
    private val extraPath: String?,
    private val extraType: Int,
    private val polyParams: Map<String, Serializable>?,
    private val polyStyleParams: Map<String, Serializable>?,
    private val polyPath: String?,
    private val polyType: Int
) {
    suspend operator fun CoroutineScope.invoke() {
        if (!defaultDone.element) {
            launch {
                // The task is built and run inside launch, so both construction and run() happen
                // on the new coroutine rather than in the caller.
                LoadPolyDefaultStylesTask(
                    defaultParams, defaultStyleParams, defaultPath,
                    defaultType
                ).run()
            }
        }
        if (!searchDone.element) {
            launch {
                LoadPolySearchStylesTask(
                    searchParams,
                    searchStyleParams,
                    searchPath,
                    searchType
                ).run()
            }
        }
        // The parking lot task takes only its params; no path or type is passed here, unlike the
        // other groups.
        if (!parkingDone.element) {
            launch {
                LoadParkingLotStyleTask(
                    parkingParams
                ).run()
            }
        }
        if (!extraDone.element) {
            launch {
                LoadExtraPolyStylesTask(
                    extraParams,
                    extraStyleParams,
                    extraPath,
                    extraType
                ).run()
            }
        }
        if (!polyDone.element) {
            launch {
                // With zero initial permits, each callback adds one, and acquire(2) needs both,
                // whichever comes first and even if they arrive before the wait begins.
                val semaphore = Semaphore(0)
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    "extra/poly/poly_search.style",
                    MapSettings.mapVersion,
                    polyParams,
                    10003
                ) { semaphore.release() }
                // Pairs the fixed extra poly search file, loaded with type 10003, with the
                // caller's own path and type.
                RealmCache.loadStyle(
                    MapSettings.mapUrl,
                    polyPath,
                    MapSettings.mapVersion,
                    polyStyleParams,
                    polyType
                ) { semaphore.release() }
                // Blocks until both style loads have called back.
                semaphore.acquire(2)
            }
        }
    }
}
